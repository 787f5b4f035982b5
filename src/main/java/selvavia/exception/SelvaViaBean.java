package selvavia.exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The reply of every service: a status value, a description and the data, serialised with Gson.
 */
public class SelvaViaBean {

	/**
	 * The status as text; the replies built in ImportFile use "true" or "false".
	 */
	private String value;
	private String description;
	private int idmessage;
	/**
	 * The main payload, typed with a wildcard so that any list fits, for example the SectionBean
	 * list from getSuttaTable.
	 */
	private List<?> data;
	/**
	 * Each payload field is independent: setting one leaves the others null, and Gson leaves out
	 * null fields by default.
	 */
	private ArrayList<String> arrstr;
	private JSONObject jsonobject;
	private JSONArray jsonarray;
	private String[] dataarr;
	/**
	 * A raw Map, so keys and values of any type go in unchecked; the content-search test reads a
	 * row list from it under the key "1".
	 */
	@SuppressWarnings("rawtypes")
	private Map datamap;
	/**
	 * A catch-all slot for a single object of any type.
	 */
	private Object object;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIdmessage() {
		return idmessage;
	}

	public void setIdmessage(int idmessage) {
		this.idmessage = idmessage;
	}

	public List<?> getData() {
		return data;
	}

	public void setData(List<?> data) {
		this.data = data;
	}

	public ArrayList<String> getArrstr() {
		return arrstr;
	}

	public void setArrstr(ArrayList<String> arrstr) {
		this.arrstr = arrstr;
	}

	public JSONObject getJsonobject() {
		return jsonobject;
	}

	public void setJsonobject(JSONObject jsonobject) {
		this.jsonobject = jsonobject;
	}

	public JSONArray getJsonarray() {
		return jsonarray;
	}

	public void setJsonarray(JSONArray jsonarray) {
		this.jsonarray = jsonarray;
	}

	public String[] getDataarr() {
		return dataarr;
	}

	public void setDataarr(String[] dataarr) {
		this.dataarr = dataarr;
	}

	@SuppressWarnings("rawtypes")
	public Map getDatamap() {
		return datamap;
	}

	public void setDatamap(@SuppressWarnings("rawtypes") Map datamap) {
		this.datamap = datamap;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
