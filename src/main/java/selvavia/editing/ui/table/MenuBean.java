/*
 * Plain data holder for a menu entry: four private fields (status, idmenu, menuname, tag), each
 * read and written through a getter and setter with no checks or derived values.
 */
package selvavia.editing.ui.table;

public class MenuBean {

	private int status;
	private int idmenu;
	private String menuname;
	private String tag;
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus( int status ) {
		this.status = status;
	}
	
	public int getIdmenu() {
		return idmenu;
	}
	
	public void setIdmenu(int idmenu) {
		this.idmenu = idmenu;
	}
	
	public String getMenuname() {
		return menuname;
	}
	
	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

}
