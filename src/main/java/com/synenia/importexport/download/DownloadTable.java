/*
 * Gives each downloaded file a distinct path inside the archive. Files are keyed by absolute name,
 * and files that share a local name are told apart by a folder number. An entry in folder 0 keeps
 * its bare local name. Once a second file with that local name arrives, the first moves to folder
 * 1 and each later one gets the next number, so getFolderEntry yields paths such as 1/a.xsd and
 * 2/a.xsd.
 */
package com.synenia.importexport.download;

import java.util.ArrayList;
import java.util.Collection;

public class DownloadTable {

    private Collection<Table> table;

    public DownloadTable() {
        table = new ArrayList<Table>();
    }

    /**
     * Returns false and changes nothing when the absolute name is already present. Example: adding
     * a.xsd from /x and then from /y puts the first in folder 1 and the second in folder 2; a
     * third from /z gets folder 3.
     */
    public boolean add(String localName, String absoluteName) {
        if (get(absoluteName) != null) {
            return false;
        };

        Table presentEntry = getEntry(localName, 0);
        if (presentEntry != null) {
            presentEntry.setFolderCnt(1);
        }

        int fcnt = getNextFolderCount(localName);
        table.add(new Table(localName, absoluteName, fcnt));

        return true;
    }

    public Table get(String absoluteName) {
        for (Table t : table) {
            if (t.getAbsoluteName().equals(absoluteName)) {
                return t;
            }
        }
        return null;
    }

    public int getLocalNameCount(String localName) {
        int cnt = 0;
        for (Table t : table) {
            if (t.getLocalName().equals(localName)) {
                cnt++;
            }
        }
        return cnt;
    }

    private Table getEntry(String localName, int folderCnt) {
        for (Table t : table) {
            if (t.getLocalName().equals(localName) && t.getFolderCnt() == folderCnt) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns 0 while every entry with this local name is in folder 0. Otherwise it returns one
     * more than the highest folder number used.
     */
    private int getNextFolderCount(String localName) {
        int cnt = 0;
        for (Table t : table) {
            if (t.getLocalName().equals(localName) && cnt < t.getFolderCnt()) {
                cnt = t.getFolderCnt();
            }
        }
        if (cnt > 0) {
            cnt ++;
        }
        return cnt;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (Table t : table) {
            sb.append(t);
            sb.append('\n');
        }
        return sb.toString();
    }

    public static class Table {
        private String localName;
        private String absoluteName;
        private int folderCnt;

        public Table(String localName, String absoluteName, int folderCnt) {
            this.localName = localName;
            this.absoluteName = absoluteName;
            this.folderCnt = folderCnt;
        }

        public int getFolderCnt() {
            return folderCnt;
        }

        public void setFolderCnt(int folderCnt) {
            this.folderCnt = folderCnt;
        }

        public String getLocalName() {
            return localName;
        }

        public String getAbsoluteName() {
            return absoluteName;
        }

        public String getFolderEntry() {
            if (folderCnt == 0) return localName;
            return folderCnt + "/" + localName;
        }

        @Override
        public String toString() {
            return "name: " + localName + ", folder: " + folderCnt + ", absolute: " + absoluteName;
        }
    }


}
