/*
 * Maps each interface class to one logic, filled from the constructor through the subclass's init.
 * init runs inside the base constructor, before the subclass's own field initializers, so it must
 * rely on the context argument and this class's state. mLogics and mContext are already set by
 * then, which registerLogic needs. Registering the same class twice keeps the second logic.
 */
package com.dordatix.chatxmpp.logic;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one logic per interface class. The constructor calls init, where a subclass registers its
 * logics; each logic is initialised with the builder's context when it is registered.
 */
public abstract class BaseLogicBuilder implements ILogicBuilder {
	private Context mContext;
	private Map<Class<?>, ILogic> mLogics = new HashMap<Class<?>, ILogic>();

	protected BaseLogicBuilder(Context context) {
		mContext = context;
		init(context);
	}

	protected abstract void init(Context context);

	protected void registerLogic(Class<?> interfaceClass, ILogic logic) {
		logic.init(mContext);
		mLogics.put(interfaceClass, logic);
	}

	@Override
	public ILogic getLogicByInterfaceClass(Class<?> zClass) {
		// Gives null for a class that was never registered.
		return mLogics.get(zClass);
	}

	@Override
	public void addHandlerToAllLogics(Handler handler) {
		for (ILogic logic : mLogics.values()) {
			logic.addHandler(handler);
		}
	}

	@Override
	public void removeHandlerToAllLogics(Handler handler) {
		for (ILogic logic : mLogics.values()) {
			logic.removeHandler(handler);
		}
	}
}
