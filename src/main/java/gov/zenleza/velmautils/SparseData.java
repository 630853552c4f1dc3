package gov.zenleza.velmautils;

import java.util.HashMap;
import java.util.Map;

/**
 *	SparseData is a data storage format that follows a Sparse Matrix approach - capable of storing easily
 *	compute-parallel-learnable stacked arrays-of-HashMaps of key,value pairs where
 *	each array represents a different spatial-data layer, each cell represents the index
 *	and location of the data value and the floating point cell-value data itself.
 *
 *	Sparse data storage is advantageous in cases where there is a high rate of NaN or EMPTY_CELL_VALUE
 *	layer (ie. spatial-data-value) domination where the majority of multi-layer pixel storage is 
 *	'unused' or otherwise 'defaulted'.
 *
 */
public class SparseData {
	
	/**
	 * A cell that has not been stored reads back as this value, so getValueAt cannot tell a stored
	 * 0.0 from an absent one; hasValueAt can.
	 */
	public static final float EMPTY_CELL_VALUE = 0.0f;
	
	private Map<Integer,Map<Integer,Float>> sparseLayers;	
	

	public SparseData() {
		sparseLayers = new HashMap<Integer,Map<Integer,Float>>();		
	}
	

	public boolean hasValueAt(int iCell, int iLayer) {
		boolean hasValue = false;
		if (sparseLayers.containsKey(iLayer) ) {
			Map<Integer,Float> sparseCells = sparseLayers.get(iLayer);
			if (sparseCells.containsKey(iCell) ) {
				hasValue = true;				
			}
		}
		return hasValue;
	}
	
	
	public float getValueAt(int iCell, int iLayer) {
		float cellValue = EMPTY_CELL_VALUE;
		if (sparseLayers.containsKey(iLayer) ) {
			Map<Integer,Float> sparseCells = sparseLayers.get(iLayer);
			if (sparseCells.containsKey(iCell) ) {
				cellValue = sparseCells.get(iCell);				
			}
		}
		return cellValue;
	}

	
	/**
	 * When createIfMissing is false, nothing is created: a missing layer or cell is left untouched
	 * and only existing cells are overwritten.
	 */
	public void setValueAt(int iCell, int iLayer, float cellValue, boolean createIfMissing) {
		if (!sparseLayers.containsKey(iLayer) ) {
			if (!createIfMissing)
				return;
			sparseLayers.put(iLayer,new HashMap<Integer,Float>());
		}
		Map<Integer,Float> sparseCells = sparseLayers.get(iLayer);
		if (sparseCells.containsKey(iCell) || createIfMissing) {
			sparseCells.put(iCell,cellValue);				
		}
	}

	/**
	 * Returns the live inner map, not a copy, so changes made through it alter this object; it
	 * returns null when the layer is absent.
	 */
	public Map<Integer,Float> getSparseCells(int iLayer) {
		Map<Integer,Float> sparseCells = null;
		if (this.sparseLayers.containsKey(iLayer) ) {
			sparseCells = sparseLayers.get(iLayer);
		}
		return sparseCells;
	}


	/**
	 *	List all sparse-cell contents as text, one line per layer.
	 *
	 *	Example:
	 *
	 *	3 : 15384=0.033241 15385=0.168793 15390=0.030725 15416=0.035678 15417=0.17698
	 *	5 : 15374=0.028995 15375=0.029232 15376=0.029472 15379=0.032007 15380=0.029194
	 */
	public String getSparseDataAsText() {
		StringBuilder sb = new StringBuilder();

		for (Integer layerKey : this.sparseLayers.keySet()) {
			int iLayer = layerKey;
			sb.append(iLayer);

			// The separator switches from " : " to " " after the first cell, giving "layer :
			// cell=value cell=value". A layer with no cells prints only its number. Layer and cell
			// order follow HashMap iteration and are not sorted.
			String prefix = " : ";
			Map<Integer,Float> sparseCells = getSparseCells(iLayer);
			for (Integer cellKey : sparseCells.keySet()) {
				int iCell = cellKey;

				sb.append(prefix);
				sb.append(iCell);
				sb.append("=");
				sb.append(sparseLayers.get(iLayer).get(iCell));

				prefix = " ";

			}
			sb.append("\n");
		}
		return sb.toString();
	}
	

	
}
