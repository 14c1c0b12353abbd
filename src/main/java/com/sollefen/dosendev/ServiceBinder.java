/*
 * Wraps one service object in a Binder; the object is fixed at construction and getService always
 * returns that same object.
 */
package com.sollefen.dosendev;

import android.os.Binder;

/**
 * Returned from onBind so that a client in this process can call the bound service directly.
 */
public class ServiceBinder<T> extends Binder {
	private final T service;

	public ServiceBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
