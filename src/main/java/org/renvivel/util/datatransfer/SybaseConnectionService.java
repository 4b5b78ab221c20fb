package org.renvivel.util.datatransfer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * Represents a generic service to establish connection to a raw Sybase database and to run SQL queries on it.
 *
 */
public class SybaseConnectionService {

	static final Logger	logger = Logger.getLogger(SybaseConnectionService.class);
	private BasicDataSource	dataSource;


	/**
	 * Creates a new instance backed by a pooled data source that uses the
	 * Sybase JDBC driver.
	 * @param serverUrl The server address appended to the "jdbc:sybase:Tds:" URL prefix.
	 * @param userName The database user name.
	 * @param userPassword The database user password.
	 */
	public SybaseConnectionService(String serverUrl, String userName, String userPassword) {
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.sybase.jdbc3.jdbc.SybDriver");
		dataSource.setUsername(userName);
		dataSource.setPassword(userPassword);
		dataSource.setUrl("jdbc:sybase:Tds:" + serverUrl);
	}

	/**
	 * Not implemented; always throws.
	 * @param databaseAlias The alias for the database.
	 */
	public SybaseConnectionService(String databaseAlias) throws Exception {
		throw new Exception("ArchiveService::ArchiveService(String databaseAlias) - to be implemented.");
	}

	/**
	 * Attempts to acquire a connection to the database and then to execute
	 * the given query. Returns <i>true</i> if the query was successfully
	 * executed, <i>false</i> otherwise.
	 * @param query The SQL query text.
	 * @return Returns <i>true</i> if the query was successfully
	 * executed, <i>false</i> otherwise.
	 */
	public boolean executeQuery(String query) {
		// Passing null discards any result set the query produces.
		return executeQuery(query, null);
	}

	/**
	 * Attempts to acquire a connection to the database and then to execute
	 * the given query. Returns <i>true</i> if the query was successfully
	 * executed, <i>false</i> otherwise. 
	 * 
	 * If executing the query produced a result set, this will be returned in
	 * the specified ResultSet array.
	 * @param query The SQL query text.
	 * @param resultSet The result set (if executing the query produced one).
	 * @return Returns <i>true</i> if the query was successfully
	 * executed, <i>false</i> otherwise.
	 */
	public boolean executeQuery(String query, ResultSet[] resultSet) {

		boolean result = false;
		String logHead = "ArchiveService::executeQuery() - ";

		// Declared outside the try so the finally block can close it; it stays null if acquiring
		// the connection fails.
		Connection connection = null;

		try {
			connection = dataSource.getConnection();
			logger.debug(logHead + "Acquired connection to the database.");

			Statement statement = connection.createStatement();
			// execute returns true only when the first result is a result set, so for updates
			// resultSet[0] is left untouched; a non-null array must have at least one element.
			if (statement.execute(query)) {
				if (resultSet != null) {
					CachedRowSet cachedRows = RowSetProvider.newFactory().createCachedRowSet();
					cachedRows.populate(statement.getResultSet());
					resultSet[0] = cachedRows;
				}
			}
			logger.debug(logHead + "Query successfully executed (" + query + ").");
			// Set only after execute completes; an SQLException leaves false, while other
			// exceptions propagate to the caller.
			result = true;
		} catch (SQLException e) {
			logger.error(logHead + "Error while executing query. Reason: " + e.getMessage());
		} finally {
			try {
				if (connection != null) {
					connection.close();
					logger.debug(logHead + "Released connection to the database.");
				}
			} catch (Exception e) {
				logger.error(logHead + "Cannot release connection to the database. Reason: " + e.getMessage());
			}
		}

		return result;
	}

}
