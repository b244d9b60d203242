/*
 * Supplies a GenericEntityListener for SessionMetaData whose callbacks, for single entities and
 * for lists, before and after persist, update and remove, all have empty bodies. Passing it to
 * SessionMetaDataPersistenceService therefore adds no work at any of those steps; behavior would
 * go in the matching method bodies.
 */
package com.dorlatro.metadata;

import com.dorlatro.db.GenericEntityListener;

import java.util.List;

public class SessionMetaDataEntityListener implements GenericEntityListener<SessionMetaData> {
	@Override
	public void prePersist(SessionMetaData t) {
	}

	@Override
	public void postPersist(SessionMetaData t) {
	}

	@Override
	public void prePersist(List<SessionMetaData> tList) {
	}

	@Override
	public void postPersist(List<SessionMetaData> tList) {
	}

	@Override
	public void preUpdate(SessionMetaData t) {
	}

	@Override
	public void postUpdate(SessionMetaData t) {
	}

	@Override
	public void preUpdate(List<SessionMetaData> tList) {
	}

	@Override
	public void postUpdate(List<SessionMetaData> tList) {
	}

	@Override
	public void preRemove(SessionMetaData t) {
	}

	@Override
	public void postRemove(SessionMetaData t) {
	}

	@Override
	public void preRemove(List<SessionMetaData> tList) {
	}

	@Override
	public void postRemove(List<SessionMetaData> tList) {
	}
}
