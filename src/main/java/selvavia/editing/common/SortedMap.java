package selvavia.editing.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SortedMap {

	/**
	 * A copy of map ordered by value, highest first; entries with equal values keep map's order.
	 */
	public <K, V extends Comparable<V>> Map<K, V> sortByValues(Map<K, V> map) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
		Map<K, V> sorted = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		return sorted;
	}
}
