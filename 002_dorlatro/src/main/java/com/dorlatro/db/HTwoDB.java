/*
 * Specializes the database wrapper for H2 by building a JDBC URL and OpenJPA connection settings,
 * then passing them to createEmf. The embedded variant reads its directory from a system property
 * and first converts an old page-store file, if there is one; the server variant connects over TCP
 * with a connection pool.
 */
package com.dorlatro.db;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HTwoDB extends GenericDB {
	
	private static Logger logger = LoggerFactory.getLogger(HTwoDB.class);
	
	public HTwoDB(String persistanceUnitName) {
		super(persistanceUnitName);
	}
	
	public static final String DIR_H2_PROPERTY = "dir.h2";
	public static final String DIR_H2_DEFAULT = "./db";
	
	@Override
	public void open(String dbName, String user, String password) {
		// With the default directory and a database named x the URL begins "jdbc:h2:./db/x".
		String dbDir = System.getProperty(DIR_H2_PROPERTY, DIR_H2_DEFAULT);
		// Conversion must finish before connecting so that the URL, which carries the MVStore
		// parameters, finds the converted data.
		if( HTwoDBUtility.isPageStore(dbDir, dbName) ) {
			HTwoDBUtility.pageStoreToMVStore( dbDir, dbName, user, password );
		}
		String dbUrl = "jdbc:h2:"+dbDir+"/"+dbName
				// misc
				+ ";TRACE_LEVEL_FILE=4"
				// default H2 DB params
				+ ";" + HTwoDBUtility.DB_URL_PARAMS				
				;
		logger.info( "DB URL: "+dbUrl );
		Map<String, Object> emfProperties = new HashMap<>();
			emfProperties.put( "openjpa.ConnectionURL", dbUrl );
			emfProperties.put( "openjpa.ConnectionUserName", user );
			emfProperties.put( "openjpa.ConnectionPassword", password );
		createEmf( emfProperties );
	}
	
	@Override
	public void open(String dbName, String user, String password, String server) {
		String dbUrl = "jdbc:h2:tcp://"+server+"/"+dbName
				// default H2 DB params
				+ ";" + HTwoDBUtility.DB_URL_PARAMS				
				;
		logger.info( "DB URL: "+dbUrl );
		// These are JVM-wide settings and affect every H2 connection made in this process
		// afterward.
		System.setProperty("h2.socketConnectTimeout", "1000");
		System.setProperty("h2.socketConnectRetry", "5");
		Map<String, Object> emfProperties = new HashMap<>();
		emfProperties.put( "openjpa.ConnectionURL", dbUrl );
		emfProperties.put( "openjpa.ConnectionUserName", user );
		emfProperties.put( "openjpa.ConnectionPassword", password );

		// connection pool settings
		emfProperties.put( "openjpa.ConnectionProperties", 
				"initialSize=2, maxActive=10, maxIdle=5, minIdle=2, maxWait=60000" 
				);
		createEmf( emfProperties );
	}
	

}
