/*
 * Pairs an exception that formats its own location text with a set of getSELVAVIAMessage overloads
 * that build SelvaViaBean replies. Each overload sets a value string, an idmessage and a
 * description, and those taking a payload put it in one bean slot (data, arrstr, jsonobject,
 * jsonarray, dataarr, datamap or object). Most resolve the description from the status code: 0
 * keeps the given description, any other code looks up the MessageBean with that id and prefixes
 * its text. WorkLoadService uses the exception form with status 0 on failure.
 */
package selvavia.exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import selvavia.editing.bean.commonbean.MessageBean;

/**
 * Declares its own classname, method and root, which hide the superclass fields. getMessage reads
 * these, or the superclass message when classname was never set.
 */
@SuppressWarnings("unchecked")
public class SELVAVIAException extends CheckedException {

	private String classname;
	private String method;
	private String root;

	private static final long serialVersionUID = -5996006907958059432L;

	/**
	 * Fills the superclass fields and this class's own three, with root as the iden constructor
	 * builds it: "(message) cause".
	 */
	public SELVAVIAException(String message, Throwable rootCause, String method, String classname) {

		super(message, rootCause, method, classname);
		this.classname = classname;
		this.method = method;
		root = "("+message+") "+String.valueOf(rootCause);
	}

	/**
	 * With no superclass message, getMessage relies on the format: for example,
	 * ("WorkLoadService", "load", new java.sql.SQLException("x")) gives "(From
	 * WorkLoadService.load->java.sql.SQLException: x)".
	 */
	public SELVAVIAException(String classnameIn, String methodIn, Exception rootCause) { 

		this.classname = classnameIn;
		method = methodIn;
		root = String.valueOf(rootCause);
	}

	/**
	 * Same as above with an identifying tag: iden "u7" makes root "(u7) " followed by the cause's
	 * string form.
	 */
	public SELVAVIAException(String classnameIn, String methodIn, Exception rootCause, String iden ) { 

		this.classname = classnameIn;
		method = methodIn;
		root = "("+iden+") "+String.valueOf(rootCause);
	}

	/**
	 * Format is "(From Class.method->root)". The message-only and no-argument constructors set no
	 * classname, so their superclass message is returned instead.
	 */
	public String getMessage() {
		if (classname == null)
			return super.getMessage();
		return "(From " + classname + "." + method + "->" + root + ")";
	}

	public SELVAVIAException() { super(); }

	public SELVAVIAException(String message) { super(message); }

	/**
	 * Status 0 describes e as "From Class.method :<br> " plus e's string form, or plus
	 * e.getMessage() when that string form equals the SELVAVIAException class name exactly. Any
	 * other status sets the description to method + " " + iden when a message with that id exists,
	 * and needs messages to be non-null. The value is always "false" and data is null.
	 */
	public SelvaViaBean getSELVAVIAMessage(String classname, String method, int status, String iden, List<MessageBean> messages,
			Exception e) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue("false");
		if (status != 0) {

			for (int i = 0; i < messages.size(); i++) {

				if (messages.get(i).getId() == status) {

					bean.setDescription(method + " " + iden);
				}
			}
		} else {
			// 0 - exception handle
			if (String.valueOf(e).equals("selvavia.exception.SELVAVIAException"))
				bean.setDescription("From " + classname + "." + method + " :<br> " + e.getMessage());
			else
				bean.setDescription("From " + classname + "." + method + " :<br> " + e);
		}
		bean.setData(null);
		bean.setIdmessage(status);
		return bean;
	}

	/**
	 * Like the exception form, but status 0 leaves an empty description; a nonzero status found in
	 * messages gives method + " " + iden, and otherwise the description is never set.
	 */
	public SelvaViaBean getSELVAVIAMessage(String classname, String method, int status, String iden, List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue("false");
		if (status != 0) {

			for (int i = 0; i < messages.size(); i++) {

				if (messages.get(i).getId() == status) {

					bean.setDescription(method + " " + iden);
				}
			}
		} else {
			bean.setDescription("");
		}
		bean.setData(null);
		bean.setIdmessage(status);
		return bean;
	}

	/**
	 * Needs no lookup: value holds the classname argument rather than "true" or "false", and the
	 * description joins method and muid with "@", for example "save@42".
	 */
	public SelvaViaBean getSELVAVIAMessage(String classname, String method, String muid, List<MessageBean> messages,
			int statuscode) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(classname);
		bean.setDescription(method + "@" + muid);
		bean.setData(null);
		bean.setIdmessage(statuscode);
		return bean;
	}

	/**
	 * Status 0 copies description, which must then be non-null; a nonzero code takes the first
	 * message with that id and writes its text, a space, then description, so id 5 "Saved" with
	 * "unit 3" gives "Saved unit 3". No match or null messages leave "".
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, int statuscode, List<?> data,
			String description, List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
						break;
					}
				}
			}
		}
		bean.setData(data);
		return bean;
	}

	/**
	 * Same lookup as the List<?> form, but the strings go to arrstr; an ArrayList<String> argument
	 * selects this more specific overload.
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, int statuscode, ArrayList<String> data, String description,
			List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
						break;
					}
				}
			}
		}
		bean.setArrstr(data);
		return bean;
	}

	/**
	 * Sets the JSON payload before the lookup, so the early return on the first matching id still
	 * carries it.
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, @SuppressWarnings("rawtypes") JSONObject data, int statuscode,
			String description, List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		bean.setJsonobject(data);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
						return bean;
					}
				}
			}
		}
		return bean;

	}

	/**
	 * Mirrors the JSONObject form, with the array in jsonarray.
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, @SuppressWarnings("rawtypes") JSONArray data, int statuscode,
			String description, List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		bean.setJsonarray(data);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
						return bean;
					}
				}
			}
		}
		return bean;

	}

	/**
	 * Same lookup; the payload stored is datastr, in dataarr.
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, int statuscode, List<?> data,
			String description, List<MessageBean> messages, String[] datastr) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
						break;
					}
				}
			}
		}
		bean.setDataarr(null);
		bean.setDataarr(datastr);
		return bean;
	}

	/**
	 * Without a break, the last message with a matching id sets the description; both the map and
	 * the list are stored.
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, int statuscode, List<?> data, @SuppressWarnings("rawtypes") Map mp,
			String description, List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
					}
				}
			}
		}
		bean.setDatamap(mp);
		bean.setData(data);
		return bean;

	}

	/**
	 * obj goes in the object slot, and datamap and data are cleared so only it is carried; the
	 * last matching id wins here too.
	 */
	public SelvaViaBean getSELVAVIAMessage(String status, int statuscode, Object obj, String description,
			List<MessageBean> messages) {

		SelvaViaBean bean = new SelvaViaBean();
		bean.setValue(status);
		bean.setDescription("");
		bean.setIdmessage(statuscode);
		if (statuscode == 0) {
			if (description.isEmpty()) {
				bean.setDescription("");
			} else {
				bean.setDescription(description);
			}
		} else {
			if (messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getId() == statuscode) {
						bean.setDescription(messages.get(i).getMessage() + " " + description);
					}
				}
			}
		}
		bean.setDatamap(null);
		bean.setData(null);
		bean.setObject(obj);
		return bean;

	}

}
