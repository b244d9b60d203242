package com.talnetix.base.pmodel;

import SQLite.Callback;

/**
 * One SQL job of the DBOperationQ worker: the SQL text and how its caller waits for it. A job
 * with a callback is synchronous and hands its rows to the callback.
 */
class DBOperation {

	private String sql;
	private boolean synchronous;
	private Callback callBack;

	/**
	 * @param sql the SQL text; "CLOSE" asks the worker to close the database
	 * @param synchronous true if the caller waits for the result
	 */
	DBOperation(String sql, boolean synchronous) {
		this.sql = sql;
		this.synchronous = synchronous;
		this.callBack = null;
	}

	/**
	 * A synchronous job whose rows go to the callback.
	 */
	DBOperation(String sql, Callback callBack) {
		this.sql = sql;
		this.synchronous = true;
		this.callBack = callBack;
	}

	String getSql() {
		return sql;
	}

	boolean isSynchronous() {
		return synchronous;
	}

	Callback getCallBack() {
		return callBack;
	}
}
