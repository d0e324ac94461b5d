/*
 * Unchecked exception that the data source wraps every database failure in.
 */
package com.torvavex.android.logger.db

class DbException(msg : String = "", cause : Exception?= null) : RuntimeException(msg, cause)
