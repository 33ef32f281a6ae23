/*
 * Contract for a logic component initialised with a Context that accepts added and removed
 * Handlers.
 */
package com.dordatix.chatxmpp.logic;

import android.content.Context;
import android.os.Handler;

public interface ILogic {
	void init(Context context);

	void addHandler(Handler handler);

	void removeHandler(Handler handler);
}
