/*
 * Reads the output of the mount command and reports status 0 if any line contains the given
 * directory path, otherwise -1; LocalDiskReplica uses this to decide whether its mount directory
 * is mounted.
 */
package com.talnetix.dom.replicator.disk;

import com.talnetix.os.ProcessObject;
import com.talnetix.os.SimpleProcessParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;

class MountedParser extends SimpleProcessParser {
	private Path mountDir;
	
	public MountedParser(Path mountDir) {
		this.mountDir = mountDir;
	}
	
	@Override
	public ProcessObject parseInputStream(InputStream ios) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        ProcessObject processObject = new ProcessObject();
        // Counts as not mounted unless a matching line is found; the match is by substring.
        processObject.setStatus(-1);
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            if (line.indexOf(mountDir.toString()) >= 0) {
                processObject.setStatus(0);
                break;
            }
        }
        return processObject;
    }
}
