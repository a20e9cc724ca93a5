/*
 * Wraps a list of Record entries for Jackson mapping and prints them one per line.
 */
package com.rb.util.progress.cs.metering;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keeps the getSize value out of JSON output and lets a size key on input be skipped.
 */
@JsonIgnoreProperties("size")
public class MeteringRecords {
	private List<Record> records = null;
	
	public MeteringRecords() {
		records = new ArrayList<>();
	}
	
	/**
	 * The list is stored as passed; if it is null, addRecord and getSize throw
	 * NullPointerException while toString returns an empty string.
	 */
	public MeteringRecords(List<Record> records) {
		this.records = records;
	}
	
    /**
     *
     * @return
     * The records
     */
    public List<Record> getRecords() {
        return records;
    }


    /**
     *
     * @param records
     * The records
     */
    public void setRecords(List<Record> records) {
        this.records = records;
    }
    
    public void addRecord(Record rec) {
        this.records.add(rec);
    }

    public int getSize() {
        return records.size();
    }

    @Override
    public String toString() {
        if (records == null || records.isEmpty()) {
            return "";
        }
        StringBuilder str = new StringBuilder();
        // Each record's summary is followed by a newline, so two records give two lines and a
        // trailing newline.
        for (Record record: records) { 
            str.append(record.toString());
            str.append('\n');
        }

        return str.toString();
    }
}
