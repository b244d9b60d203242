package com.dorlatro.db;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Generic operations for persistent containers (databases)
 * Wrapper for EntityManagerFactory and EntityManager
 */
public abstract class GenericDB {

	private static Logger logger = LoggerFactory.getLogger(GenericDB.class);
	
	protected String persistanceUnitName;
	
	protected EntityManagerFactory emf;

	
	/**
	 * Entity Managers to be closed when the DB closes
	 */
	protected List<EntityManager> emList;
	
	/**
	 * Builds the factory from the persistence unit given at construction, with emfProperties
	 * overriding its settings.
	 */
	protected void createEmf(Map<String, Object> emfProperties) {
		emf = Persistence.createEntityManagerFactory(persistanceUnitName, emfProperties);
	}
	
	/**
	 * Construction
	 */
	public GenericDB(String persistanceUnitName) { 
		// Rejects null and the empty name.
		if (persistanceUnitName == null || "".compareTo(persistanceUnitName) == 0)
			throw new IllegalArgumentException("Specify a persistance unit name");
		this.persistanceUnitName = persistanceUnitName;
		this.emf = null;
		this.emList = new LinkedList<EntityManager>();
		
	}
	
	/**
	 * Open the DB connection.
	 */
	public abstract void open(String dbConnectUrl, String userName, String password);


	public abstract void open(String dbConnectUrl, String userName, String password, String dbDriver);


	/**
	 * Close the DB connection.
	 */
	public void close() {
		// Errors closing one manager are logged and do not stop the others from closing; the
		// factory is closed last.
		logger.info("DB closing "+emList.size()+" Entity Managers");
		for (EntityManager em: emList) {
			try {
				if (em.isOpen()) em.close();
			}
			catch (IllegalStateException e) {
				logger.error("Cannot close Entity Manager", e);
			}
		}
		emList.clear();
		if (emf != null) emf.close();
		emf = null;
	}
	
	
	/**
	 * Get the status of the DB connection.
	 */
	public boolean isOpen() {
		// Open means a factory exists; close resets it to null.
		return emf != null;
	}
	
	
	/**
	 * Get the Entity Manager Factory.
	 */
	public EntityManagerFactory getEmf() {
		return emf;
	}
	
	/**
	 * Return an Entity Manager for the persistent unit.
	 * Will be automatically closed when DB closes.
	 */
	public EntityManager createEntityManager() {
		return createEntityManager(false);
	}
	
	
	/**
	 * Return an Entity Manager for the persistent unit.
	 * You are responsible for closing this Entity Manager, if isOrphan set to 'true'.
	 */
	public EntityManager createEntityManager(boolean isOrphan) {
		if (!isOpen() )
			return null;
		try {
			EntityManager em = emf.createEntityManager();
			if (!isOrphan)
				emList.add(em);
			return em;
		}
		catch (IllegalStateException e) {
			logger.error("Cannot create Entity Manager", e);
			return null;
		}
		catch (Throwable t) {
			logger.error("Cannot create Entity Manager", t);
			return null;
		}
	}

}
