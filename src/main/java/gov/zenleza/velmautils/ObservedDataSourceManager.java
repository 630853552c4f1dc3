/*
 * Keeps named observed data sources in a hash map, each an ObservedDataSource filled from a CSV
 * file by loadFromCsvFile. Name-based lookups of a value by year and Julian day go to that source,
 * and give false or NaN when the name is unknown.
 */
package gov.zenleza.velmautils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObservedDataSourceManager {

	protected Map<String,ObservedDataSource> dataSources;
	
	
	public ObservedDataSourceManager() { 
		this.dataSources = new HashMap<String,ObservedDataSource>();
	}
	
	
	public int getNumberOfDataSources() { return this.dataSources.size(); }
	
	public List<String> getAvailableObservedKeyNames() { 
		// Returns a new list, so callers cannot change the map's keys; the order follows the
		// HashMap and is not defined.
		return new ArrayList<String>(this.dataSources.keySet()); 
	}
	
	public boolean hasDataSource(String observedKeyName) { 
		return this.dataSources.containsKey(observedKeyName); 
	}
	
	public ObservedDataSource getDataSource(String observedKeyName) { 
		ObservedDataSource ods = null;
		// Returns null when no source is registered under the name.
		if (this.dataSources.containsKey(observedKeyName)) ods = this.dataSources.get(observedKeyName);
		return ods;
	}
	
	public boolean hasDataValue(String observedKeyName, int year, int jday) {
		if (this.dataSources.containsKey(observedKeyName)) 
			return this.dataSources.get(observedKeyName).hasDataValue(year, jday);
		return false;
	}
	
	public double getDataValue(String observedKeyName, int year, int jday) {
		double dVal = Double.NaN;
		if (this.dataSources.containsKey(observedKeyName)) 
			dVal = this.dataSources.get(observedKeyName).getDataValue(year, jday);
		return dVal;
	}
	
	
	/**
	 * When the key exists and forceReload is false, the IOException is thrown while ods is still
	 * null, so the catch keeps the existing source and null is returned.
	 */
	public ObservedDataSource loadFromCsvFile(
			String observedKeyName, 
			String fullFileName, 
			boolean forceReload) 
	{
		ObservedDataSource ods = null;
		try {
			if (this.dataSources.containsKey(observedKeyName)) {
				if (!forceReload) {
					String failMsg = "FAIL: data source for key name \"" + observedKeyName 
							       + "\" already exists, and reload NOT forced.";
					throw new IOException(failMsg);
				}
			} else {
				// create a data source for the specified key name; must be a new key
				this.dataSources.put(observedKeyName, new ObservedDataSource());
			}
			// fetch the (new or existing) data source to load values
			ods = this.dataSources.get(observedKeyName);
			// If this throws, ods is already set, so the catch removes the key, even one whose
			// source was loaded earlier and is now being reloaded.
			ods.loadFromCsvFile(fullFileName);
		} catch (Exception ex) {
			// A failed load keeps no source under the key, and null is returned.
			if (ods != null) this.dataSources.remove(observedKeyName);
			ods = null;
			System.out.println("FAIL: Could not load data for key=\"" + observedKeyName 
					          + "\" from file=\"" + fullFileName + "\"");
		}
		return ods;
	}
}
