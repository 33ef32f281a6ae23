/*
 * Contract for finding a logic by its interface class and adding or removing a Handler across all
 * logics.
 */
package com.dordatix.chatxmpp.logic;

import android.os.Handler;

public interface ILogicBuilder {
  ILogic getLogicByInterfaceClass(Class<?> zClass);

  void addHandlerToAllLogics(Handler handler);

  void removeHandlerToAllLogics(Handler handler);

}
