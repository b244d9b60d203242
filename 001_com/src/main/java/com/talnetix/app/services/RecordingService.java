/*
 * Serializes access to the recording metadata DAO and keeps each recording's audio file header in
 * step with database changes. One lazily created instance is shared, and every public method
 * except getInstance holds requestLock while it works. The flag and notes setters write the
 * database first and then rewrite the file header, restoring the old database value if the header
 * write fails. Bulk operations page through search results and continue each query from the last
 * row returned. executeUpdate collects the keys an UPDATE will touch before running it, then
 * rewrites those headers afterwards.
 */
package com.talnetix.app.services;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.db.DateExtensionDTO;
import com.talnetix.base.db.ExtensionDateDTO;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.search.DateExtensionCriteria;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingService {

	private static Logger     logger     = LoggerFactory.getLogger("com.talnetix.app.service");
	private static RecordingService sInstance;
	static {
		sInstance = null;
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls; the
	 * check itself holds no lock.
	 */
	public static RecordingService getInstance() {
		if (sInstance == null)
			sInstance = new RecordingService();

		return sInstance;
	}

	private RecordingMetaDataDAO rmdDao;

	/**
	 * Monitor shared by all public data methods, so database writes and header rewrites from
	 * different callers do not interleave. Java monitors are reentrant, so
	 * setTagged(SearchCriteria) calling setTagged(Recording), and executeUpdate calling
	 * getSingleResult, re-enter it without blocking.
	 */
	private Object                   requestLock;
	{
		requestLock = new Object();
	}

	private RecordingService() {
		super();
		rmdDao = new RecordingMetaDataDAO(SystemDB.getInstance());
	}

	/**
	 * Takes no lock itself and is called only from methods already holding requestLock. It returns
	 * a non-null Recording or throws: a PersistenceException and a missing row both become
	 * ServiceException.
	 */
	private Recording getRecording(long id) throws ServiceException {
		Recording rDb = null;
		try {
			rDb = rmdDao.find(id);
		} catch (PersistenceException e) {
			String msg = "Failed serach for Recording (meta data) with id: " + id;
			logger.error(msg, e);
			throw new ServiceException(msg, e);
		}
		if (rDb == null)
			throw new ServiceException("Recording (meta data) with id: " + id + " has been removed from the DB");

		return rDb;
	}

	public void updateFromSMDR(Recording r) throws ServiceException {
		synchronized(requestLock) {
			try {
				rmdDao.updateFromSMDR(r);
			} catch (PersistenceException e) {
				String msg = "Failed to change update Recording (meta data) from SMDR";
				logger.error(msg, e);
				throw new ServiceException(msg, e);
			}
		}
	}

	public void setRecorderId(String id) throws ServiceException {
		synchronized(requestLock) {
			// With no recordings stored, there is no ID to change and no header to rewrite.
			if (findYoungest() == null)		//no recordings in db yet
				return;

			try {
				rmdDao.setRecorderId(id);
			} catch (PersistenceException e) {
				String msg = "Failed to change recorder ID to " + id;
				logger.error(msg, e);
				throw new ServiceException(msg, e);
			}

			// Reads 1000 rows per page and rewrites each file header. A failed header write is
			// only logged, so one bad file does not stop the rest.
			SearchCriteria sc = new SearchCriteria(1000);
			while(true) {
				List<Recording> rList = find(sc);
				if(rList.isEmpty())
					break;

				Recording r = null;
				for (Iterator<Recording> itr = rList.iterator(); itr.hasNext();) {
					r = itr.next();
					try {
						AudioFileUtility.updateFileHeader(r);
					} catch (IOException e) {
						logger.error("Failed to write recorder ID to file header of " + r.getFileName());
					}
				}
				// r is the last row of the page, non-null because an empty page has already ended
				// the loop; the next query continues from its start date, time and channel.
				sc.setFollowOnQuery(r.getStartDate(), r.getStartTime(), r.getChannelNumber(), true);
			}
		}
	}

	public void setTagged(SearchCriteria sc, boolean isTagged) throws ServiceException {
		synchronized(requestLock) {
			// Works on a copy so the caller's criteria keep their own record count and are not
			// moved on by the follow-on queries.
			SearchCriteria scCopy = new SearchCriteria(sc);
			scCopy.setRecordCnt(1000);
			while(true) {
				List<Recording> rList = null;
				try {
					rList = rmdDao.find(scCopy);
				} catch (PersistenceException e) {
					String msg = "Failed to set tagged flag to " + isTagged;
					logger.error(msg, e);
					throw new ServiceException(msg, e);
				}

				if(rList.isEmpty())
					break;

				Recording r = null;
				for (Iterator<Recording> itr = rList.iterator(); itr.hasNext();) {
					r = itr.next();
					// Rows already carrying the wanted value are skipped; the others go through
					// setTagged(Recording), which writes the database and the header.
					if(r.isTagged() == isTagged)
						continue;

					r.setTagged(isTagged);
					setTagged(r);
				}
				scCopy.setFollowOnQuery(r.getStartDate(), r.getStartTime(), r.getChannelNumber(), true);
			}
		}
	}

	public void setTagged(Recording r) throws ServiceException {
		synchronized(requestLock) {
			// A negative key marks a recording that is not in the database, so it is refused
			// before any lookup.
			if (r.getDbKey() < 0)
				throw new ServiceException("Specify an exiting Recording (meta data)");

			// rDb holds the stored value before the change; it is used both to skip a no-op and to
			// roll back if the header write fails.
			Recording rDb = getRecording(r.getDbKey());
			if (r.isTagged() == rDb.isTagged())
				return;

			try {
				rmdDao.setTagged(r.getDbKey(), r.isTagged());
			} catch (PersistenceException e) {
				String msg = "Failed to set tagged flag for Recording (meta data) with id: " + r.getDbKey();
				logger.error(msg, e);
				throw new ServiceException(msg, e);
			}

			try {
				AudioFileUtility.updateFileHeader(r);
			} catch (IOException e) {
				try {
					// Restores the previous database flag so database and file agree again. A
					// failure here is dropped so the caller sees the header error.
					rmdDao.setTagged(r.getDbKey(), rDb.isTagged());
				} catch (PersistenceException e1) {
					//Ignore this exception because we throw another one
				}
				throw new ServiceException("Failed to update tagged flag in file header of " + r.getFileName(), e);
			}
		}
	}

	public void setLocked(Recording r) throws ServiceException {
		synchronized(requestLock) {
			if (r.getDbKey() < 0)
				throw new ServiceException("Specify an exiting Recording (meta data)");

			Recording rDb = getRecording(r.getDbKey());
			// Same no-op check as for the tagged flag: an unchanged lock state touches neither the
			// database nor the file.
			if (r.isLocked() == rDb.isLocked())
				return;

			try {
				rmdDao.setLocked(r.getDbKey(), r.isLocked());
			} catch (PersistenceException e) {
				String msg = "Failed to set locked flag for Recording (meta data) with id: " + r.getDbKey();
				logger.error(msg, e);
				throw new ServiceException(msg, e);
			}

			try {
				AudioFileUtility.updateFileHeader(r);
			} catch (IOException e) {
				try {
					rmdDao.setLocked(r.getDbKey(), rDb.isLocked());
				} catch (PersistenceException e1) {
					//Ignore this exception because we throw another one
				}
				throw new ServiceException("Failed to update locked flag in file header of " + r.getFileName(), e);
			}
		}
	}

	public void setNotes(Recording r) throws ServiceException {

		synchronized(requestLock) {
			if (r.getDbKey() < 0)
				throw new ServiceException("Specify an exiting Recording (meta data)");

			// Unlike the flag setters, notes are written even if unchanged; rDb serves only as the
			// rollback value.
			Recording rDb = getRecording(r.getDbKey());
			try {
				rmdDao.setNotes(r.getDbKey(), r.getEncodedNotes());
			} catch (PersistenceException e) {
				String msg = "Failed to set notes";
				logger.error(msg, e);
				throw new ServiceException(msg, e);
			}

			try {
				AudioFileUtility.updateFileHeader(r);
			} catch (IOException e) {
				try {
					rmdDao.setNotes(r.getDbKey(), rDb.getEncodedNotes());
				} catch (PersistenceException e1) {
					//Ignore this exception because we throw another one
				}
				throw new ServiceException("Failed to update notes in file header of " + r.getFileName(), e);
			}
		}
	}

	public List find(SearchCriteria sc) {
		synchronized(requestLock) {
			return rmdDao.find(sc);
		}
	}

	public Recording findOldest() {
		synchronized(requestLock) {
			return rmdDao.findOldest();
		}
	}

	public Recording findYoungest() {
		synchronized(requestLock) {
			return rmdDao.findYoungest();
		}
	}

	public SearchRangeResult getSearchRangeResult(SearchCriteria sc) {
		synchronized(requestLock) {
			return rmdDao.getSearchRangeResult(sc);
		}
	}

	public List getExtensionByDate() {
		synchronized(requestLock) {
			List<DateExtensionCriteria> ecList = new ArrayList<DateExtensionCriteria>();

			List dtoList = rmdDao.getExtensionByDate();
			if(dtoList.isEmpty())
				return ecList;

			// Each DTO becomes criteria holding the date as a yyyy.MM.dd string plus the
			// extension, in the order the DAO returned them. The formatter is local to this call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			DateExtensionDTO dto = null;
			for (Iterator itr = dtoList.iterator(); itr.hasNext();) {
				dto = (DateExtensionDTO)itr.next();
				DateExtensionCriteria dec = new DateExtensionCriteria(sdf.format(dto.getDate()), dto.getExtension());
				ecList.add(dec);
			}
			return ecList;
		}
	}
	public List getDateByExtension() {
		synchronized(requestLock) {
			List<DateExtensionCriteria> ecList = new ArrayList<DateExtensionCriteria>();

			List dtoList = rmdDao.getDateByExtension();
			if(dtoList.isEmpty())
				return ecList;

			// Same conversion as getExtensionByDate, reading ExtensionDateDTO rows but producing
			// the same DateExtensionCriteria type.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			ExtensionDateDTO dto = null;
			for (Iterator itr = dtoList.iterator(); itr.hasNext();) {
				dto = (ExtensionDateDTO)itr.next();
				DateExtensionCriteria dec = new DateExtensionCriteria(sdf.format(dto.getDate()), dto.getExtension());
				ecList.add(dec);
			}
			return ecList;
		}
	}

	/**
	 * Counts and size totals are passed straight from the DAO under the lock, with no exception
	 * wrapping.
	 */
	public long getCount(SearchCriteria sc) {
		synchronized(requestLock) {
			return rmdDao.getCount(sc);
		}
	}

	public long getCountOfAll() {
		synchronized(requestLock) {
			return rmdDao.getCountOfAll();
		}
	}

	public long getCountOfNotArchived() {
		synchronized(requestLock) {
			return rmdDao.getCountOfNotArchived();
		}
	}

	public long getCountOfTagged() {
		synchronized(requestLock) {
			return rmdDao.getCountOfTagged();
		}
	}
	public long getFileSize(SearchCriteria sc) {
		synchronized(requestLock) {
			return rmdDao.getFileSize(sc);
		}
	}

	public long getFileSizeOfAll() {
		synchronized(requestLock) {
			return rmdDao.getFileSizeOfAll();
		}
	}

	public long getFileSizeOfNotArchived() {
		synchronized(requestLock) {
			return rmdDao.getFileSizeOfNotArchived();
		}
	}

	public long getFileSizeOfTagged() {
		synchronized(requestLock) {
			return rmdDao.getFileSizeOfTagged();
		}
	}

	/**
	 * Any Throwable from the query, including Errors, reaches the caller wrapped in
	 * ServiceException.
	 */
	public List getResultList(String qs) throws ServiceException {
		synchronized(requestLock) {
			try {
				return rmdDao.getResultList(qs);
			} catch (Throwable t) {
				throw new ServiceException(t);
			}
		}
	}

	public List getResultList(long startRow, int pageSize, String qs) throws ServiceException {
		synchronized(requestLock) {
			try {
				return rmdDao.getResultList(startRow, pageSize, qs);
			} catch (Throwable t) {
				throw new ServiceException(t);
			}
		}
	}

	public Object getSingleResult(String qs) throws ServiceException {
		synchronized(requestLock) {
			try {
				return rmdDao.getSingleResult(qs);
			} catch (Throwable t) {
				throw new ServiceException(t);
			}
		}
	}

	public int executeUpdate(String qs) throws ServiceException {
		synchronized(requestLock) {
			int updateCnt = 0;

			// Only an all-upper or all-lower prefix counts as an update. Any other statement, such
			// as a DELETE, runs without header rewrites.
			boolean isUpdate = qs.startsWith("UPDATE") || qs.startsWith("update");

			String selectJpql = null;
			String where = "";
			// The WHERE clause is taken from its last occurrence to the end of the statement,
			// trying upper case before lower. With neither present, where stays empty and the
			// count and select cover every row.
			if(qs.lastIndexOf("WHERE") >= 0)
				where = qs.substring(qs.lastIndexOf("WHERE"));
			else if(qs.lastIndexOf("where") >= 0)
				where = qs.substring(qs.lastIndexOf("where"));

			List<Long> keys = new ArrayList<Long>();
			if(isUpdate) {
				String cntJpql = "SELECT COUNT(r) FROM RecordingMetaData AS r " + where;
				// Runs the count before the update, so the WHERE clause selects the rows the
				// update is about to change.
				Object cntRes = getSingleResult(cntJpql);
				// A null count is treated as zero; the paging loop still reads one page, then
				// ends.
				long recordCnt = (cntRes == null) ? 0 : (Long) cntRes;

				long pageNo = 0;
				int pageSize = 100;
				List rList = null;
				// Pages through every row the WHERE clause matches, 100 at a time, collecting the
				// keys whose file headers are rewritten after the update. Example: recordCnt 250
				// reads rows 0, 100 and 200; an empty page also ends the loop.
				do {
					// Example: with recordCnt 250, pages start at rows 0, 100 and 200, and the
					// loop ends once 250 keys are collected.
					long startRow = pageNo * pageSize;
					selectJpql = "SELECT r from RecordingMetaData as r " + where;
					rList = getResultList(startRow, pageSize, selectJpql);
					for (int idx = 0; idx < rList.size(); idx++) {
						Recording r = (Recording)rList.get(idx);
						keys.add(r.getDbKey());
					}
					pageNo++;
				} while(recordCnt > 0 && keys.size() < recordCnt && rList.size() > 0);
			}

			try {
				// The statement itself runs only after the keys are collected, since afterwards
				// the WHERE clause may no longer match the changed rows.
				updateCnt = rmdDao.executeUpdate(qs);
			} catch (Throwable t) {
				throw new ServiceException(t);
			}

			if(!isUpdate)
				return updateCnt;

			// Re-reads each collected recording so its file header gets the updated values.
			for (Long key : keys) {
				Recording r = null;
				try {
					// A row that can no longer be found is skipped rather than failing the whole
					// update.
					r = getRecording(key);
				} catch (ServiceException e) {
					continue;
				}
				try {
					AudioFileUtility.updateFileHeader(r);
				} catch (IOException e) {
					// Header failures are only logged; the database update stands and its count is
					// still returned.
					logger.error("cannot update TRC file header for " + r.getFileName(), e);
				}
			}

			return updateCnt;
		}
	}
}
