/*
 * Converts an H2 page-store database to the MVStore format in three steps: dump it to an SQL
 * script, move the old file aside as a backup, then replay the script under a URL carrying the
 * MVStore parameters. Each step logs and returns on failure, and a failed replay deletes a newly
 * made MVStore file and moves the backup back.
 */
package com.dorlatro.db;

import com.dorlatro.util.FileUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;

import org.h2.tools.RunScript;
import org.h2.tools.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTwoDBUtility {
	
	private static Logger logger = LoggerFactory.getLogger(HTwoDBUtility.class);
	
	/**
	 * Suffixes are appended to the database name to form file names in the database directory.
	 */
	private static String DB_EXT = ".h2.db";
	private static String DB_BAK_EXT = ".h2.db,bak";
	private static String SQL_EXT = ".h2.db.sql";
	
	/**
	 * Appended by HTwoDB to both connection URLs and by the replay step here.
	 */
	public static String DB_URL_PARAMS = "MV_STORE=TRUE;MVCC=TRUE";
	
	/**
	 * Tests for the page-store file without following symbolic links.
	 */
	public static boolean isPageStore(String dbDir, String dbName) {
		Path dbPath = Paths.get( dbDir, dbName+DB_EXT );
		return Files.exists(dbPath, LinkOption.NOFOLLOW_LINKS);
	}
	
	
	public static void pageStoreToMVStore(String dbDir, String dbName, String user, String password) {
		
		Path dbPath = Paths.get( dbDir, dbName+DB_EXT );
		if( !Files.exists(dbPath, LinkOption.NOFOLLOW_LINKS) ) {
			logger.warn( "Cannot upgrade H2 DB: " + dbPath );
			return;
		}
		logger.info( "Upgrading H2 DB: " + dbPath );
		
		Path sqlPath = Paths.get( dbDir, dbName+SQL_EXT );
		try {
			// Removes any leftover script first so that Script writes a fresh dump.
			FileUtility.deleteFile( sqlPath );
		} catch( IOException e1 ) {
			logger.error( "Failed to backup H2 DB: " + dbPath, e1 );
			return;
		}
		
		// Plain URL without the MVStore parameters, used for reading the existing data.
		String dbUrl = "jdbc:h2:"+dbDir+"/"+dbName;
		try {
			Script.process(dbUrl, user, password, sqlPath.toString(), "", "");
		} catch( SQLException e ) {
			logger.error( "Failed to backup H2 DB: " + dbPath, e );
			return;
		}
		
		Path dbBakPath = Paths.get( dbDir, dbName+DB_BAK_EXT );
		try {
			FileUtility.moveFileToFile( dbPath, dbBakPath );
		} catch( IOException e1 ) {
			logger.error( "Failed to backup H2 DB: " + dbPath, e1 );
			// try to remove backup SQL, just in case
			try {
				FileUtility.deleteFile( sqlPath );
			} catch( IOException e2 ) {
				// do nothing
			}
			return;
		}
		
		dbUrl += ";TRACE_LEVEL_FILE=4"
				+ ";" + DB_URL_PARAMS;
		Path mvPath = Paths.get( dbDir, dbName+".mv.db" );
		// Recorded before the replay so cleanup only deletes an MVStore file that the replay
		// itself created.
		boolean mvExisted = Files.exists(mvPath, LinkOption.NOFOLLOW_LINKS);
		try {
			// Passing false for continueOnError makes the replay stop at the first failing
			// statement.
			RunScript.execute(dbUrl, user, password, sqlPath.toString(), null, false);
		} catch( SQLException e ) {
			logger.error( "Failed to upgrade H2 DB: " + dbPath, e );
			// try to remove the partially rebuilt database, but not one that was there before
			if( !mvExisted ) {
				try {
					FileUtility.deleteFile( mvPath );
				} catch(IOException e1) {
					// do nothing
				}
			}
			// try to put backup back
			try {
				// On success the script and the backup file are both left on disk.
				FileUtility.moveFileToFile( dbBakPath, dbPath );
			} catch(IOException e1) {
				// do nothing
			}
		}
		
	}
}
