/*
 * Process-wide singleton builder whose init registers one logic, an ImLogic, under the IImLogic
 * interface. getInstance is synchronized, so concurrent first calls still create a single
 * instance. Later calls ignore their Context argument.
 */
package com.dordatix.chatxmpp.logic;

import android.content.Context;

public class LogicBuilder extends BaseLogicBuilder {
  private static BaseLogicBuilder instance;
  
  public static synchronized BaseLogicBuilder getInstance(
      Context context) {
    if (instance == null) {
      instance = new LogicBuilder(context);
    }
    
    return instance;
  }
  
  private LogicBuilder(Context context) {
    super(context);
  }
  
  @Override
  protected void init(Context context) {
    registerAllLogics(context);
  }
  
  private void registerAllLogics(Context context) {
    registerLogic(IImLogic.class, new ImLogic(context));
  }

}
