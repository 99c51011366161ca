package com.garterel.ibm.hmc.io.vertx.kotlin.sqlclient

import com.garterel.ibm.hmc.io.vertx.core.AsyncResult
import com.garterel.ibm.hmc.io.vertx.core.Handler
import com.garterel.ibm.hmc.io.vertx.kotlin.coroutines.awaitResult
import com.garterel.ibm.hmc.io.vertx.sqlclient.PreparedStatement
import com.garterel.ibm.hmc.io.vertx.sqlclient.Transaction

/**
 * Create a prepared statement
 * @param sql the sql string
 * @return the prepared statement
 */
suspend fun Transaction.prepareAwait(sql: String): PreparedStatement {
  // Suspends until the prepare callback fires; a failed result is thrown as an exception.
  return awaitResult { h: Handler<AsyncResult<PreparedStatement>> -> this.prepare(sql, h) }
}
/**
 * Commit the transaction
 * @return when the transaction has been committed
 */
suspend fun Transaction.commitAwait(): Unit {
  // mapEmpty turns the commit result into Unit so it fits the awaited handler type; failures still
  // reach the caller.
  return awaitResult { h: Handler<AsyncResult<Unit>> -> this.commit({ ar -> h.handle(ar.mapEmpty()) }) }
}
/**
 * Rollback the transaction
 * @return when the transaction has been rolled back
 */
suspend fun Transaction.rollbackAwait(): Unit {
  return awaitResult { h: Handler<AsyncResult<Unit>> -> this.rollback({ ar -> h.handle(ar.mapEmpty()) }) }
}
