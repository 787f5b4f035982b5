/*
 * Command-line harness that opens three database connections through ConnectionFactory into static
 * fields and then runs one maintenance routine against them, printing how long it took. The
 * routines read the abt table and its related tables through Excecute.query, passing the shared
 * stmt field, and reuse the rs field as a scratch cursor. They either print aggregates, rewrite
 * the ebt column from saved pattern or saved-word content, export footnote data to a JSON file, or
 * build one hand-written JSON document per abt row and POST it to a local Elasticsearch index
 * keyed by fcrid. main must run first, because every routine reads the static connections and gson
 * that it fills.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.jsoup.Jsoup;

import selvavia.editing.common.Interchange;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.contentservice.ContentService;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.linking.ImportFile;
import selvavia.editing.menuservice.MenuService;
import selvavia.editing.reportservice.Report_WordService;
import selvavia.editing.searchservice.CesearchService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.ITAPUserService;

public class TestEPService_SRS4dot4 {
	
	/**
	 * Passed into every Excecute query and update call; this class never assigns it, so how the
	 * statement is created or reused is decided inside Excecute.
	 */
	Statement stmt = null;
	/**
	 * Scratch cursor shared across methods and reassigned for each new query, so a loop that walks
	 * rs cannot run another query into rs inside its body; the nested lookups use rs1, rsebt or a
	 * fresh query only after the outer rs loop has finished.
	 */
	ResultSet rs = null;
	
	/**
	 * Static connections filled only by main; every instance method reaches the databases through
	 * these, so calling a routine before main has run gives it null connections.
	 */
	static Connection mpcon = null;
	static Connection epcon = null;
	static Connection ephcon = null;
	/**
	 * Holds the result bean of the last ContentService call in testReport_WordService, whose
	 * getValue is compared with the string "true" to decide the next step.
	 */
	static SelvaViaBean uebean = null;

	static String nl = "<br>";
	static String space = " ";
	/**
	 * Created in main; testMigrate replaces it with a pretty-printing instance, which changes the
	 * output format of every later toJson call in the same run.
	 */
	static Gson gson = null;	
	
	
	/**
	 * Connections and gson are set before the instance is created because the instance methods
	 * read them as statics. The nanosecond difference is divided by 1,000,000 to give
	 * milliseconds, so a run of 2,500,000,000 ns passes 2500 to getDurationBreakdown. Only
	 * testImportFile is called here.
	 */
	public static void main(String[] args) throws SELVAVIAException, SQLException, ProtocolException, IOException, ParseException
	{
		mpcon = ConnectionFactory.getConnectionMP();
		epcon = ConnectionFactory.getConnectionEP();
		ephcon = ConnectionFactory.getConnectionEPH();
		
		uebean = new SelvaViaBean();
		gson = new Gson();
		
		long startTime = System.nanoTime();
		TestEPService_SRS4dot4 tt =  new TestEPService_SRS4dot4();
		tt.testImportFile();
		
		long endTime = System.nanoTime();
		long duration = endTime - startTime;
		System.out.println(TestEPServiceVersion3.getDurationBreakdown(duration / 1000000));
	}

	
	/**
	 * Prints, as JSON, what ImportFile.getSuttaTable returns for a fixed header code, reading from
	 * both the MP and EP connections.
	 */
	public void testImportFile() {
		MenuService ms = new MenuService();
		ImportFile o = new ImportFile();

		String h2 = "DN02000002";
		System.out.println(gson.toJson(o.getSuttaTable(mpcon, epcon, h2)));
	}
	
	/**
	 * Counts, per iduser of the saving user, the abt rows whose ebt contains a question mark, by
	 * joining abt to saveword on idword. For example two matching rows saved by user 5 and one by
	 * user 7 print {"5":2,"7":1}; Gson writes the Integer keys as strings.
	 */
	public void findQuestionmark() throws SELVAVIAException, SQLException {
		Map<Integer, Integer> map = new HashMap<>();
		ResultSet rs1 = null;
		rs = Excecute.query("SELECT dbo.abt.idword,dbo.abt.idh,dbo.abt.fcrid,dbo.abt.[lineno],dbo.abt.fctype,dbo.abt.fnseqgrp,dbo.abt.content,dbo.abt.fnseq,dbo.abt.fcgroupid,dbo.abt.lastupd,dbo.abt.unitno,dbo.abt.ebt,dbo.abt.status,dbo.abt.dtp,dbo.abt.newunit,dbo.abt.new_idh,dbo.abt.idgroup,dbo.saveword.iduser FROM dbo.abt INNER JOIN dbo.saveword ON dbo.abt.idword = dbo.saveword.idword WHERE dbo.abt.ebt LIKE '%?%'",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					// First sighting of a user stores 1 and each later row adds one to the stored
					// count.
					if(map.containsKey(rs.getInt("iduser"))) {
						map.put(rs.getInt("iduser"), map.get(rs.getInt("iduser"))+1);
					} else {
						map.put(rs.getInt("iduser"), 1);
					}
				} while (rs.next());
				
			}
		}
		System.out.println("iduser "+new Gson().toJson(map));
	}
	
	/**
	 * For every abt row whose ebt contains a question mark, looks up the chosen, active pattern
	 * (status 1, choose 1) and writes that pattern's content into ebt. A row with idgroup 0 is
	 * matched to patterns by idword and updated alone; any other row is matched by idgroup and the
	 * update covers every abt row of that group.
	 */
	public void repairQuestionMark() throws SELVAVIAException, SQLException {
		rs = Excecute.query("select * from abt where ebt like '%?%' ",stmt,epcon);			
		
		ResultSet rs1 = null;
		if(rs!=null){
			if(rs.next()){
				do {
					if(rs.getInt("idgroup")==0) {
						rs1 = Excecute.query("SELECT dbo.saveword.idword,dbo.pattern.choose,dbo.pattern.status,dbo.pattern.content,dbo.pattern.idpattern,dbo.pattern.em FROM dbo.saveword  INNER JOIN dbo.pattern ON dbo.saveword.idword = dbo.pattern.idword WHERE dbo.saveword.idword ="+rs.getInt("idword")+" AND dbo.pattern.status = 1 AND dbo.pattern.choose = 1", stmt, epcon);
					} else {
						rs1 = Excecute.query("SELECT dbo.saveword.idword,dbo.pattern.choose,dbo.pattern.status,dbo.pattern.content,dbo.pattern.idpattern,dbo.pattern.em FROM dbo.saveword  INNER JOIN dbo.pattern ON dbo.saveword.idgroup = dbo.pattern.idgroup WHERE dbo.saveword.idgroup ="+rs.getInt("idgroup")+" AND dbo.pattern.status = 1 AND dbo.pattern.choose = 1", stmt, epcon);
					}
					
					// rs1.next() is called once here, so the do-while below starts on the first
					// pattern row and sees an empty result as "not found pattern".
					if(rs1!=null && rs1.next()){
						boolean upd = false;
						do {
							// upd becomes true after the first successful write, so on a second
							// pattern row the method prints the idword and leaves the loop; only
							// the first pattern row returned is applied.
							if(upd) {
								System.out.println("morethan one pattern :"+rs.getInt("idword"));
								break;
							}
							// Repeats the same update until Excecute.excute returns true.
							do {
								if(rs.getInt("idgroup")==0) {
									// The N prefix makes the literal Unicode, and each single
									// quote is doubled so it stays inside the SQL string, e.g. a'b
									// is sent as a''b.
									upd = Excecute.excute("update abt set ebt=N'"+rs1.getString("content").trim().replace("'", "''")+"' where abt.idword="+rs.getInt("idword"), stmt, epcon);
								} else {
									upd = Excecute.excute("update abt set ebt=N'"+rs1.getString("content").trim().replace("'", "''")+"' where abt.idgroup="+rs.getInt("idgroup"), stmt, epcon);
								}									
							} while(!upd);								
						} while (rs1.next());
					} else {
						System.out.println("not found pattern :"+rs.getInt("idword"));
					}
				} while (rs.next());
			}
		}
		
		
	}
	
	/**
	 * Two passes. First, for every active footnote row matching one exact footnote text, it finds
	 * the group's abt row, and the first time an idgroup is seen it deletes and re-shows that
	 * group's footnote through ContentService, recording [fcedition, unitno, description] per
	 * idgroup. Second, it reads a RECORDS array from a JSON file on disk, enriches each record
	 * with its edition and the current page-2 footnote, and writes all records as a JSON array to
	 * another file.
	 */
	public void testReport_WordService() throws SELVAVIAException, SQLException, IOException, ParseException {
		Report_WordService o = new Report_WordService();
		int idseries = 1;		
		System.out.println(gson.toJson(o.getBastextByIdseries(epcon, idseries)));
		
		int idbasetext = 1;
		int idsutta = 14;
		int idsection = 15;
		int type = 1;
		
		Map<Integer, ArrayList<String>> map = new HashMap<>();
		ArrayList<String> list = null;
		
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		
		rs = Excecute.query("SELECT dbo.footnote.idword,dbo.footnote.iduser,dbo.footnote.date_time,dbo.footnote.status,dbo.footnote.idpage,dbo.footnote.idgroup FROM dbo.footnote WHERE dbo.footnote.footnote LIKE N'<i>udake sa\u1e43va\u1e0d\u1e0dh\u0101ni</i> (B<sup>2.3.4.5</sup> C<sup>1.2.5</sup> B<sup>e</sup> S<sup>e</sup>); <i>udake sa\u1e43vaddh\u0101ni</i> (C<sup>3</sup> K<sup>2.3.4.5</sup> M C<sup>e</sup>); <i>udaka sa\u1e43vaddh\u0101ni</i> (T<sup>1.2.3.4</sup>); om. (B<sup>1</sup> T<sup>5</sup> E<sup>e</sup>); <i>udake sa\u1e43baddh\u0101ni</i> (K<sup>1</sup>); <i>udake sa\u1e43va\u1e6d\u1e6d\u0101ni</i> (C<sup>4</sup>)' AND dbo.footnote.status = 1 ORDER BY idgroup",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				int i = 0;
				do {
					
					i++;
					System.out.println(i);
					
					// Looks up the group's abt row joined through header to basetext so that
					// fcedition and unitno come from the text the group belongs to; only the first
					// row returned is used.
					rs1 = Excecute.query("SELECT dbo.abt.fcgroupid,dbo.abt.idgroup,dbo.abt.idword, dbo.abt.idh, dbo.basetext.fcedition, dbo.abt.unitno FROM dbo.abt INNER JOIN dbo.header ON dbo.abt.idh = dbo.header.idh INNER JOIN dbo.basetext ON dbo.header.idbasetext = dbo.basetext.id WHERE dbo.abt.idgroup = "+rs.getInt("idgroup"), stmt, epcon);
					if(rs1!=null && rs1.next()){
							
						if(rs.getInt("idword")>0) {
							System.out.println("id worddd is "+rs.getInt("idword"));
						}
						
						
						// Rows are ordered by idgroup, so repeated groups arrive together; only
						// the first row of each group triggers the delete and re-show, and later
						// ones just print a notice.
						if(map.containsKey(rs.getInt("idgroup"))) {
							System.out.println("It has oneeeeeeeeeeeeeee");
						} else {
							list =  new ArrayList<>();
							list.add(rs1.getString("fcedition"));
							list.add(rs1.getString("unitno"));
							
							// showFootnote runs only when deleteFootnote returned "true", and the
							// description is added only when both succeed, so a stored list has
							// three entries on success and two otherwise.
							uebean = new ContentService().deleteFootnote(mpcon, epcon, rs1.getString("fcgroupid").trim(), rs.getInt("iduser"), 2);
							
							if(uebean.getValue().equals("true")) {
								uebean = new ContentService().showFootnote(mpcon, epcon, rs1.getString("fcgroupid").trim(), rs.getInt("iduser"), 2);
								
								if(uebean.getValue().equals("true")) {	
									System.out.println(uebean.getDescription());
									list.add(uebean.getDescription());
								} else {
									System.out.println("Cannot create footnote 88888888888888888888888");
								}
							} else {
								System.out.println("cannot delete footnote "+rs.getInt("idgroup"));
							}								
							// The list is stored even when the delete or re-show failed, so
							// map.size() counts every distinct idgroup that had an abt row.
							map.put(rs.getInt("idgroup"), list);
							
						}							
							
					} else {
						System.out.println("Cannot find abttttttttttttttttttt");
					}
					
					
				} while (rs.next());
			}
		}
		
		System.out.println("size "+map.size());
		System.out.println(gson.toJson(map));
		
		JSONParser parser = new JSONParser();

	    // json-simple parses every JSON number as a Long, which is why the fields below are cast
	    // through long before int.
	    Object obj = parser.parse(new FileReader(
	            "C:\\Users\\sampleuser\\Desktop\\ude.json", StandardCharsets.UTF_8));

	    JSONObject jsonObject = (JSONObject) obj;

	    JSONArray records = (JSONArray) jsonObject.get("RECORDS");
	    
	    StringBuilder sb = new StringBuilder();
	    StringBuilder sbidgroup = new StringBuilder();
	    StringBuilder sbfcgroup = new StringBuilder();
	    
	    System.out.println("array size "+records.size());
	    
	    //Iterating over the records array
	    for (Object c : records) {
	        
	        JSONObject record = (JSONObject) c;
	        String fcgroupid = (String)record.get("fcgroupid");
	        System.out.println(fcgroupid);
	        int idgroup = (int)(long)record.get("idgroup");
	        
	        // A comma is written before every entry except the first, so idgroups 24 and 38 give
	        // "24,38"; both builders stay in step because they share this check.
	        if(sbidgroup.length() != 0) {
	        	sbidgroup.append(",");
	        	sbfcgroup.append(",");
	        }
    		
	        sbidgroup.append(idgroup);
	        sbfcgroup.append(fcgroupid);
	        
	        System.out.println(idgroup);
	        int idh = (int)(long)record.get("idh");
	        System.out.println(idh);
	        
	        String date_time = (String)record.get("date_time");
	        String groupcontent = (String)record.get("groupcontent");
	        String unitno = Integer.toString((int)(long)record.get("unitno"));
	        String linenumber = Integer.toString((int)(long)record.get("linenumber"));
	        
	        // fcedition stays an empty string when the header has no matching base text.
	        rs = Excecute.query("SELECT dbo.basetext.fcedition FROM dbo.header INNER JOIN dbo.basetext ON dbo.header.idbasetext = dbo.basetext.id WHERE dbo.header.idh ="+idh, stmt, epcon);
            
            String fcedition = "";
            
            if(rs!=null) {
            	if(rs.next()) {
            		fcedition = rs.getString("fcedition");            		
            	} 
            } 
            
            String ft = "";
            String fttxt = "";
            
            // Takes the first active footnote on page 2 for the group; Jsoup strips its HTML so
            // footnotetxt holds only the visible text, while ft keeps the markup.
            rs = Excecute.query("select footnote from footnote  where status = 1 and idpage =2 and idgroup="+idgroup, stmt, epcon);
            
            if(rs!=null) {
            	if(rs.next()) {
            		ft = rs.getString("footnote");
            		fttxt = Jsoup.parse(ft).text();
            	} 
            } 
            
            
            // Separates consecutive objects with a comma; the brackets are added only when the
            // file is written.
            if(sb.length() != 0) {
            	sb.append(",");
            }
	        
	        sb.append("{");

	        	// These string values are written between quotes exactly as read, with no
	        	// escaping.
	        	sb.append("\"").append("date_time").append("\"").append(":");
	        	sb.append("\"").append(date_time).append("\"").append(",");
	        	
	        	sb.append("\"").append("fcgroupid").append("\"").append(":");
	        	sb.append("\"").append(fcgroupid).append("\"").append(",");
	        	
	        	sb.append("\"").append("fcedition").append("\"").append(":");
	        	sb.append("\"").append(fcedition).append("\"").append(",");
	        	
	        	sb.append("\"").append("unitno").append("\"").append(":");
	        	sb.append("\"").append(unitno).append("\"").append(",");
	        	
	        	sb.append("\"").append("linenumber").append("\"").append(":");
	        	sb.append("\"").append(linenumber).append("\"").append(",");
	        	
	        	sb.append("\"").append("groupcontent").append("\"").append(":");
	        	// ElasticSearch.jsonString's output is appended without added quotes, so it is
	        	// used as the whole JSON value for groupcontent, footnotetxt and footnote.
	        	sb.append(ElasticSearch.jsonString(groupcontent)).append(",");
	        	
	        	sb.append("\"").append("footnotetxt").append("\"").append(":");
	        	sb.append(ElasticSearch.jsonString(fttxt)).append(",");
	        	
	        	sb.append("\"").append("footnote").append("\"").append(":");
	        	sb.append(ElasticSearch.jsonString(ft));

	        sb.append("}");
	        
	    }
	    
	    System.out.println("String builder : "+sb.toString());
	    
	    // Wraps the joined objects in brackets to form a JSON array, so an empty RECORDS array
	    // produces "[]"; the writer encodes in UTF-8.
	    FileWriter file = new FileWriter("C:\\Users\\sampleuser\\Desktop\\ude1.json", StandardCharsets.UTF_8);
        file.write("[");
        file.write(sb.toString());
        file.write("]");

        System.out.println("Successfully Copied JSON Object to File...");
        // Flushing and closing push the buffered text to disk; the file is complete only after
        // close returns.
        file.flush();
        file.close();
	    
        
        System.out.println("idgroup : "+sbidgroup.toString());
        System.out.println("fcgroup : "+sbfcgroup.toString());
	}
	
	/**
	 * Prints, as JSON, the list CesearchService.getTexts2Search returns for the MP and EP
	 * connections.
	 */
	public void testCesearchService() {
		CesearchService o = new CesearchService();
		System.out.println(gson.toJson(o.getTexts2Search(mpcon, epcon)));
	}
	
	/**
	 * Prints the result of ElasticSearch.deletebyidhunit for a fixed pair of arguments, using the
	 * shared stmt and the EP connection.
	 */
	public void testElasticSearch() throws IOException, SELVAVIAException, SQLException {
		ElasticSearch o = new ElasticSearch();
		
		System.out.println(o.deletebyidhunit(133, 132, stmt, epcon));
		
	}
	
	/**
	 * Searches the local ep index with a query-string search on the fcrid field and reports how
	 * many hits ElasticSearch.getJsonMap extracts: "not found" for none, "one" for exactly one and
	 * "many" otherwise.
	 */
	public String connectEL(String fcrid) throws MalformedURLException, IOException {
		JsonObject jsonObject = null;
		JsonObject hist1jsonObject = null;
		JsonElement hits1 = null;
		JsonElement hits2 = null;
		JsonArray sourcearr = null;
		JsonObject sourceobj = null;
		JsonObject sourceobjdetail = null;
		String urls = "http://localhost:9200/ep/";
		String search = "_search?q=fcrid:"+fcrid;
	
		URL url = new URL(urls+search);
		System.out.println("url :"+url.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		
		// Any status other than 200 ends the call with a RuntimeException carrying that code.
		if (conn.getResponseCode() != 200) {
			throw new RuntimeException("Failed : HTTP error code : "+ conn.getResponseCode());
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        // The first line is read before the loop so the do-while appends it; lines are
        // concatenated without separators until readLine returns null, which leaves tmp null
        // afterwards.
        String tmp = br.readLine();
        StringBuilder sb = new StringBuilder();
        do {
        	sb.append(tmp);
        } while((tmp = br.readLine()) != null);

        conn.disconnect();
        
        br = null;
        
		System.out.println("Get output : "+sb.toString());
        
        JsonParser parser = new JsonParser();
		
		// The whole response body is parsed once into jsonTree, which is what getJsonMap receives
		// as the parsed search result.
		JsonElement jsonTree = parser.parse(sb.toString());

		
		
		// arrMap is the only argument whose contents are read after getJsonMap returns; its size
		// decides which of the three answers is returned.
		ArrayList<Map<String,String>> arrMap = new ArrayList<>();
		Map<String,String> map = null;
		new ElasticSearch().getJsonMap(map, tmp, parser, jsonTree, jsonObject, hist1jsonObject, hits1, hits2, sourcearr, sourceobj, sourceobjdetail, arrMap);
		
		
		if(arrMap.size()==0) {
			return "not found";
		} else if(arrMap.size()==1) {
			return "one";
		} else {
			return "many";
		}
	}
	
	/**
	 * For each distinct fcrid among abt rows that belong to a unit with chkunit status 2 (matched
	 * on both unitno and idh), asks Elasticsearch through connectEL whether it is indexed and
	 * prints the fcrid with the answer. The GROUP BY makes each fcrid appear once, so there is one
	 * HTTP request per distinct fcrid.
	 */
	public void checkinEL() throws SELVAVIAException, SQLException, IOException {
		rs =  Excecute.query("SELECT   abt.fcrid  FROM dbo.abt INNER JOIN dbo.chkunit ON dbo.abt.unitno = dbo.chkunit.unitno AND dbo.abt.idh = dbo.chkunit.idh where   chkunit.status = 2 group by abt.fcrid", stmt, epcon);
		if(rs!=null){
			if(rs.next()){
				
				Map<String, String> map = new HashMap<>();
				String tmp = "";
				String found = "";
				
				do {					
					tmp = rs.getString("fcrid").trim();
					found = connectEL(tmp);
					System.out.println(tmp+"===========>"+found);
				}while(rs.next());
				
			}
		}
	}
	
	/**
	 * Fills six lookup maps from the base-text tables: content, level and category each get an id
	 * to description map and a textcode to id map, which testMigrate chains as description =
	 * map.get(detail.get(code)). The rs and stmt parameters are local copies, so reassigning rs
	 * here leaves the caller's field unchanged.
	 */
	private void mapbt(Map<String, Integer> btcontentdetail, Map<String, Integer> btcattextcode, Map<String, Integer> btleveldetail, ResultSet rs, Statement stmt, Map<Integer,String> btcontent,Map<Integer,String> btcat, Map<Integer,String> btlevel) throws SELVAVIAException, SQLException {
		
		rs = Excecute.query("SELECT * from basetext_content",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					// Only content descriptions pass through Interchange.U2U; level and category
					// descriptions are stored as read.
					btcontent.put(rs.getInt("id"), Interchange.U2U(rs.getString("description")));
				}while(rs.next());
			}
		}
				
		rs = Excecute.query("SELECT * from basetext_content_detail",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					btcontentdetail.put(rs.getString("textcode"), rs.getInt("idbasetextcontent"));
				}while(rs.next());
			}
		}
		
		rs = Excecute.query("SELECT * from basetext_level",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					btlevel.put(rs.getInt("id"), rs.getString("description"));
				}while(rs.next());
			}
		}
				
		rs = Excecute.query("SELECT * from basetext_level_detail",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					btleveldetail.put(rs.getString("textcode"), rs.getInt("idBaseTextLevel"));
				}while(rs.next());
			}
		}
		
		rs = Excecute.query("SELECT * from basetext_category",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					btcat.put(rs.getInt("id"), rs.getString("description"));
				}while(rs.next());
			}
		}
		
		rs = Excecute.query("SELECT * from basetext_category_textcode",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					// Category textcodes are trimmed before use as keys, so a padded database
					// value still matches the full textcode looked up in testMigrate; the content
					// and level textcodes are stored untrimmed.
					btcattextcode.put(rs.getString("textcode").trim(), rs.getInt("idbasetext_category"));
				}while(rs.next());
			}
		}
	}
	
	// Picks the batch of abt rows to migrate for the given loop number
	private ResultSet getrs(int loop) throws SELVAVIAException {
		// Loop 1 covers idword 1 to 5000 and cases 2 to 25 cover 10,000-wide ranges up to 240000.
		// BETWEEN includes both ends, so a boundary idword such as 10000 is returned by both case
		// 2 and case 3. Case 44 returns every abt row of base text 1 joined with its header, and
		// any other value takes the default, the rows of groups 24 and 38.
		ResultSet rs1 = null;
		switch(loop) {
			case 1 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 1 and 5000 ORDER BY idword" ,stmt,epcon);
				break;
			case 2 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 5000 and 10000 ORDER BY idword" ,stmt,epcon);
				break;
			case 3 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 10000 and 20000 ORDER BY idword" ,stmt,epcon);
				break;
			case 4 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 20000 and 30000 ORDER BY idword" ,stmt,epcon);
				break;
			case 5 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 30000 and 40000 ORDER BY idword" ,stmt,epcon);
				break;
			case 6 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 40000 and 50000 ORDER BY idword" ,stmt,epcon);
				break;
			case 7 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 50000 and 60000 ORDER BY idword" ,stmt,epcon);
				break;
			case 8 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 60000 and 70000 ORDER BY idword" ,stmt,epcon);
				break;
			case 9 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 70000 and 80000 ORDER BY idword" ,stmt,epcon);
				break;
			case 10 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 80000 and 90000 ORDER BY idword" ,stmt,epcon);
				break;
			case 11 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 90000 and 100000 ORDER BY idword" ,stmt,epcon);
				break;		
			case 12 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 100000 and 110000 ORDER BY idword" ,stmt,epcon);
				break;
			case 13 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 110000 and 120000 ORDER BY idword" ,stmt,epcon);
				break;
			case 14 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 120000 and 130000 ORDER BY idword" ,stmt,epcon);
				break;
			case 15 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 130000 and 140000 ORDER BY idword" ,stmt,epcon);
				break;
			case 16 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 140000 and 150000 ORDER BY idword" ,stmt,epcon);
				break;
			case 17 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 150000 and 160000 ORDER BY idword" ,stmt,epcon);
				break;
			case 18 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 160000 and 170000 ORDER BY idword" ,stmt,epcon);
				break;
			case 19 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 170000 and 180000 ORDER BY idword" ,stmt,epcon);
				break;
			case 20 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 180000 and 190000 ORDER BY idword" ,stmt,epcon);
				break;
			case 21 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 190000 and 200000 ORDER BY idword" ,stmt,epcon);
				break;
			case 22 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 200000 and 210000 ORDER BY idword" ,stmt,epcon);
				break;
			case 23 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 210000 and 220000 ORDER BY idword" ,stmt,epcon);
				break;
			case 24 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 220000 and 230000 ORDER BY idword" ,stmt,epcon);
				break;
			case 25 :
				rs1 = Excecute.query("select * from abt where idword BETWEEN 230000 and 240000 ORDER BY idword" ,stmt,epcon);
				break;
				
				
			case 44 :
				rs1 = Excecute.query("SELECT * FROM dbo.header INNER JOIN dbo.abt ON dbo.header.idh = dbo.abt.idh WHERE dbo.header.idbasetext = 1" ,stmt,epcon);
				break;
			default :
				rs1 = Excecute.query("select * from abt where idgroup in ( 24,38) order by idgroup" ,stmt,epcon);
				break;				
			
		}
		return rs1;
	}
	
	/**
	 * Builds one JSON document per abt row in the selected batch and POSTs it to the local
	 * Elasticsearch ep index. Each document combines the row's own fields, the ebt taken from the
	 * saved word or group, base-text content, category and level labels, header names, the latest
	 * footnote, the latest comment and conclusion, and the latest reason. When the saved content
	 * differs from abt.ebt, the database row is rewritten as well.
	 */
	public void testMigrate(int flag) throws SELVAVIAException, SQLException, MalformedURLException, ProtocolException, IOException {
		String index = "ep";
		SelvaViaBean sd = null;
		
		if(flag==1) {
			index = "ep";
		} else {
			index = "ep";
		}
		
		// fcrid is appended to this base for each row, so every POST goes to /ep/default/<fcrid>,
		// and rows that share an fcrid write to the same document id.
		String urls = "http://localhost:9200/"+index+"/default/";
		Map<Integer, String> basetext = new HashMap<>();
		Map<Integer, Integer> idhbt = new HashMap<>();
		boolean upd = false;
		String sql = "";
		URL url = null;
		StringBuilder sb = new StringBuilder();
		String tmp = "";
		int idword = 0;
		int idgroup = 0;
		String fcrid = "";

		HttpURLConnection conn = null;
		OutputStream os = null;
		BufferedReader br = null;
		ResultSet rs1 = null;
		
		gson = new GsonBuilder().setPrettyPrinting().create();
		
		int idbasetext_content = 0;
		int idbasetext_category = 0;
		int idbasetext_level = 0;
		String basetext_content = "";
		String basetext_category = "";
		String basetext_level = "";
		String textcode = "";
		int idh = 0;
		
		Map<Integer,String> btcontent = new HashMap<>();
		Map<String, Integer> btcontentdetail = new HashMap<>();
		
		Map<Integer,String> btcat = new HashMap<>();
		Map<String, Integer> btcattextcode = new HashMap<>();
		
		Map<Integer,String> btlevel = new HashMap<>();
		Map<String, Integer> btleveldetail = new HashMap<>();
		
		ResultSet rsgroup = null;
		ResultSet rsnlgroup = null;
		
		WordDAO worddao = new WordDAO();
		
		ResultSet rsebt = null;
		boolean tmpboolean = false;
		
		// Loads the base-text lookup maps once before the row loop, so each row's labels come from
		// memory rather than extra queries.
		mapbt(btcontentdetail, btcattextcode, btleveldetail, rs, stmt, btcontent, btcat, btlevel);
		
		Map<Integer,String> itapuser = null;
		Map<String, String> mapreason = null;
        ResultSet rschk = null;
        Map<String, String> mapchkunit = null;
        
        ITAPUserService itap = new ITAPUserService();
		// searchAll's cursor is advanced once before the do-while so that the first user row is
		// read inside it; itapuser maps each fcrid to "first last" with both names trimmed.
		rs = itap.searchAll(mpcon, stmt);
		if(rs!=null){
			rs.next();
		}
		itapuser =  new HashMap<>();
		do {
			itapuser.put(rs.getInt("fcrid"), rs.getString("fcfirstname").trim()+" "+rs.getString("fclastname").trim());
		}while (rs.next());
		itap = null;
		
		// basetext maps id to fcedition and idhbt maps idh to idbasetext; together they turn a
		// row's idh into its textcode. The migration runs only when both tables return rows.
		rs = Excecute.query("SELECT id, fcedition from basetext",stmt,epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					basetext.put(rs.getInt("id"), rs.getString("fcedition"));
				} while (rs.next());
				
				rs = Excecute.query("SELECT idh, idbasetext from header",stmt,epcon);
				if(rs!=null){
					if(rs.next()){
						do {
							idhbt.put(rs.getInt("idh"), rs.getInt("idbasetext"));
						}while(rs.next());
						int max = 100;
						
						mapchkunit = new HashMap<>();
			            boolean clear = false;
			            String chkstatus = "";
						
						// The loop runs once, with i = 99, and getrs maps 99 to its default batch,
						// so only the abt rows of groups 24 and 38 are sent; raising max or
						// lowering the start selects other batches.
						for(int i = 99; i<max; i++) {
							
							rs1 = getrs(i);
							
							if(rs1!=null){
								if(rs1.next()){
									
									do {
										idword = rs1.getInt("idword");
										idgroup = rs1.getInt("idgroup");
										fcrid = rs1.getString("fcrid");
										idh = rs1.getInt("idh");
										
										// Two-step lookup: idh gives the header's idbasetext,
										// which gives the edition code used as textcode in the
										// document and in the label lookups below.
										textcode = basetext.get(idhbt.get(rs1.getInt("idh")));
										
										// The builder is shared across rows, so clearing it here
										// keeps each POST body limited to the current row.
										sb.setLength(0);
										
										// JSON is assembled by hand: numeric fields are unquoted,
										// content goes through ElasticSearch.jsonString, and
										// textcode, fcrid and fcgroupid are quoted as read.
										sb.append("{\"textcode\":\"").append(textcode).append("\"");
										sb.append(",\"idh\":").append(rs1.getInt("idh"));
										sb.append(",\"idword\":").append(rs1.getInt("idword"));
										sb.append(",\"idgroup\":").append(rs1.getInt("idgroup"));
										sb.append(",\"fcrid\":\"").append(rs1.getString("fcrid").trim()).append("\"");
										sb.append(",\"fcgroupid\":\"").append(rs1.getString("fcgroupid").trim()).append("\"");
										sb.append(",\"unitno\":").append(rs1.getInt("unitno"));
										sb.append(",\"lineno\":").append(rs1.getInt("lineno"));
										sb.append(",\"content\":").append(ElasticSearch.jsonString(rs1.getString("content").trim()));
										
										//Take ebt from the saved word (by idword) or saved group (by idgroup)
										boolean havecontent = false;
										
										// A row with idgroup 0 is matched to saved words of the
										// same idh and unit by idword; a grouped row is matched by
										// idgroup. Each path appends ebt exactly once: from the
										// matching saved row, from content when the DAO returns
										// null, or from content at the havecontent check when no
										// saved row matches.
										if(rs1.getInt("idgroup")==0) {
											rsebt = worddao.searchSavedWordByIdhUnitno(epcon,stmt,rs1.getInt("idh"),rs1.getInt("unitno"), 2,1);
											if(rsebt!=null){
												if(rsebt.next()){
													do {
														if(rsebt.getInt("idword")==rs1.getInt("idword")) {
															havecontent = true;
															
															sb.append(",\"ebt\":").append(ElasticSearch.jsonString(rsebt.getString("content").trim()));
															
															// The saved content is trimmed before comparing and
															// abt.ebt is not, so any difference in padding also
															// triggers the rewrite; the update repeats until
															// Excecute.excute returns true.
															if(!rsebt.getString("content").trim().equals(rs1.getString("ebt"))) {
																System.out.println("save word : "+rsebt.getString("content"));
																System.out.println("ebt : "+rs1.getString("ebt"));
																System.out.println("idword "+rs1.getInt("idword"));
																
																do {
																	tmpboolean = Excecute.excute("update abt set ebt=N'"+rsebt.getString("content").replace("'", "''")+"' where idword="+rs1.getInt("idword"), stmt, epcon);
																} while(!tmpboolean);
															}
															break;
														}
													} while(rsebt.next());								
												}
											} else {
												havecontent = true;
												sb.append(",\"ebt\":").append(ElasticSearch.jsonString(rs1.getString("content").trim()));
											}
										} else {
											// Same match as above but by idgroup, and the rewrite
											// updates ebt for every abt row of the group at once.
											rsebt = worddao.searchSavedWordByIdhUnitno(epcon,stmt,rs1.getInt("idh"),rs1.getInt("unitno"), 2,3);
											if(rsebt!=null){
												if(rsebt.next()){
													do {
														if(rsebt.getInt("idgroup")==rs1.getInt("idgroup")) {
															havecontent = true;
															sb.append(",\"ebt\":").append(ElasticSearch.jsonString(rsebt.getString("content").trim()));
															
															if(!rsebt.getString("content").trim().equals(rs1.getString("ebt"))) {
																System.out.println("save word : "+rsebt.getString("content"));
																System.out.println("ebt : "+rs1.getString("ebt"));
																System.out.println("idgroup "+rs1.getInt("idgroup"));
																
																do {
																	tmpboolean = Excecute.excute("update abt set ebt=N'"+rsebt.getString("content").replace("'", "''")+"' where idgroup="+rs1.getInt("idgroup"), stmt, epcon);
																} while(!tmpboolean);
															}
															break;
														}
													} while(rsebt.next());								
												}
											} else {
												havecontent = true;
												sb.append(",\"ebt\":").append(ElasticSearch.jsonString(rs1.getString("content").trim()));
											}
										}
										
										if(!havecontent) {
											sb.append(",\"ebt\":").append(ElasticSearch.jsonString(rs1.getString("content").trim()));
										}
										
										
										sb.append(",\"fnseq\":").append(rs1.getInt("fnseq"));
										
										
										//Basetext Level ebt Content Category									
										sb.append(",\"idbasetext_content_detail\":\"").append(btcontentdetail.get(textcode.substring(0, 2))).append("\"");
										// The first two characters of textcode key the content
										// detail and the second character alone keys the level, so
										// textcode "XY12" looks up "XY" and "Y"; textcode must be
										// at least two characters for substring. A missing key
										// writes the text null inside the quotes.
										sb.append(",\"basetext_content_detail\":\"").append(textcode.substring(0, 2)).append("\"");
										sb.append(",\"basetext_content\":\"").append(btcontent.get(btcontentdetail.get(textcode.substring(0, 2)))).append("\"");
										
										// Category lookup uses the whole textcode, unlike content
										// and level.
										sb.append(",\"idbasetext_category_textcode\":\"").append(btcattextcode.get(textcode)).append("\"");
										sb.append(",\"basetext_category\":\"").append(btcat.get(btcattextcode.get(textcode))).append("\"");
										
										sb.append(",\"idbasetext_level\":\"").append(btleveldetail.get(textcode.substring(1, 2))).append("\"");
										sb.append(",\"basetext_level_detail\":\"").append(textcode.substring(1, 2)).append("\"");
										sb.append(",\"basetext_level\":\"").append(btlevel.get(btleveldetail.get(textcode.substring(1, 2)))).append("\"");
										
										//Header
										rs = Excecute.query("SELECT header.idh, header.idbasetext, basetext.fcname AS basetextname,header.idsutta,sutta.fcname AS suttaname,header.idseries,series.fcname AS seriesname,header.idsection, [section].fcname AS sectionname FROM header INNER JOIN basetext ON header.idbasetext = basetext.id INNER JOIN sutta ON header.idsutta = sutta.id INNER JOIN series ON header.idseries = series.id INNER JOIN [section] ON header.idsection = [section].id WHERE header.idh ="+idh, stmt, epcon);
										// Header names go through Interchange.U2U; when the header
										// join finds nothing, all eight fields are written as
										// empty strings so every document carries the same keys.
										if(rs!=null && rs.next()){
											sb.append(",\"idsection\":\"").append(rs.getString("idsection").trim()).append("\"");
											sb.append(",\"sectionname\":\"").append(Interchange.U2U(rs.getString("sectionname").trim())).append("\"");
											sb.append(",\"idsutta\":\"").append(rs.getString("idsutta").trim()).append("\"");
											sb.append(",\"suttaname\":\"").append(Interchange.U2U(rs.getString("suttaname").trim())).append("\"");
											sb.append(",\"idbasetext\":\"").append(rs.getString("idbasetext").trim()).append("\"");
											sb.append(",\"basetextname\":\"").append(Interchange.U2U(rs.getString("basetextname").trim())).append("\"");
											sb.append(",\"idseries\":\"").append(rs.getString("idseries").trim()).append("\"");
											sb.append(",\"seriesname\":\"").append(Interchange.U2U(rs.getString("seriesname").trim())).append("\"");
										} else {
											sb.append(",\"idsection\":\"").append("").append("\"");
											sb.append(",\"sectionname\":\"").append("").append("\"");
											sb.append(",\"idsutta\":\"").append("").append("\"");
											sb.append(",\"suttaname\":\"").append("").append("\"");
											sb.append(",\"idbasetext\":\"").append("").append("\"");
											sb.append(",\"basetextname\":\"").append("").append("\"");
											sb.append(",\"idseries\":\"").append("").append("\"");
											sb.append(",\"seriesname\":\"").append("").append("\"");
										}
										
										
										
										//Footnote
										if(idgroup==0) {
											// Takes the newest active page-2 footnote of the word
											// or group, ordered by date_time descending.
											rs = Excecute.query("SELECT footnote from footnote where idword="+idword+" and status=1 and idpage=2 ORDER BY date_time DESC", stmt, epcon);
										} else {
											rs = Excecute.query("SELECT footnote from footnote where idgroup="+idgroup+" and status=1 and idpage=2 ORDER BY date_time DESC", stmt, epcon);
										}
										
										if(rs!=null && rs.next()){
											// The footnote HTML is Base64-encoded from its UTF-8
											// bytes, so quotes and markup in it cannot break the
											// hand-built JSON.
											tmp = DatatypeConverter.printBase64Binary(rs.getString("footnote").getBytes("UTF-8"));												
											sb.append(",\"footnote\":\"").append(tmp).append("\"");
										} else {
											sb.append(",\"footnote\":\"").append("\"");
										}
										
										//Comment
										if(idgroup==0) {
											rs = Excecute.query("SELECT id,iduser, comment,conclusion from comment_content  where idword="+idword+" and idpage=2 ORDER BY comment_date DESC", stmt, epcon);
										} else {
											rs = Excecute.query("SELECT id,iduser, comment,conclusion from comment_content where idgroup="+idgroup+" and idpage=2 ORDER BY comment_date DESC", stmt, epcon);
										}
										
										// comment_id, comment_content and idusercomment come from
										// the newest comment; rs.first() then rewinds to the
										// newest row so the scan finds the newest comment with
										// conclusion 1, which requires a scrollable result set
										// from Excecute.
										if(rs!=null && rs.next()){
											sb.append(",\"comment_id\":").append(rs.getString("id"));
											sb.append(",\"comment_content\":").append(ElasticSearch.jsonString(rs.getString("comment")));
											sb.append(",\"idusercomment\":").append(rs.getInt("iduser"));
											// havecontent is reused here to mean "a conclusion was
											// found", deciding whether the zero defaults below are
											// written.
											havecontent = false;
											rs.first();
											
											do {
												if(rs.getInt("conclusion")==1) {
													sb.append(",\"conclusion\":1");
													sb.append(",\"comment_conclusion\":").append(ElasticSearch.jsonString(rs.getString("comment")));
													sb.append(",\"iduserconclusion\":").append(rs.getInt("iduser"));
													havecontent = true;
													break;
												} else {
													System.out.println(" Loop 2 :"+rs.getInt("id"));
												}
											} while(rs.next());
											
											if(!havecontent) {
												sb.append(",\"conclusion\":0");
												sb.append(",\"comment_conclusion\":\"").append("\"");
												sb.append(",\"iduserconclusion\":0");
											}
											
										} else {		
											// With no comment, every comment and conclusion field
											// is written with a zero or empty value so the
											// document keeps the same keys.
											sb.append(",\"comment_id\":0");
											sb.append(",\"comment_content\":\"").append("\"");
											sb.append(",\"conclusion\":0");
											sb.append(",\"comment_conclusion\":\"").append("\"");
											sb.append(",\"idusercomment\":0");
											sb.append(",\"iduserconclusion\":0");
										}
										
										//Reason
										if(idgroup==0) {
											rs = Excecute.query("SELECT idcomment from comment_reason  where idword="+idword+" and idpage=2 ORDER BY datetime DESC", stmt, epcon);
										} else {
											rs = Excecute.query("SELECT idcomment from comment_reason where idgroup="+idgroup+" and idpage=2 ORDER BY datetime DESC", stmt, epcon);
										}
										
										// Only the newest reason's idcomment is indexed, as a
										// string.
										if(rs!=null && rs.next()){
											sb.append(",\"comment_reason\":\"").append(rs.getString("idcomment")).append("\"");
										} else {												
											sb.append(",\"comment_reason\":\"").append("\"");											
										}
										
										sb.append(",\"test1\":\"").append("\"");
										
										sb.append("}");
										
										url =  new URL(urls+fcrid);
										
										// Setting setDoOutput and POST lets the body be written to
										// the output stream; reading the input stream afterwards
										// completes the request and prints Elasticsearch's reply.
										conn = (HttpURLConnection) url.openConnection();
										
										conn.setDoOutput(true);
										conn.setRequestMethod("POST");
										conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
										
										System.out.println(url);
										System.out.println(sb.toString());
										
										os = conn.getOutputStream();
										os.write(sb.toString().getBytes("UTF-8"));
										os.flush();
										
										br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

										System.out.println("Output from Server .... \n");
										String output;
										while ((output = br.readLine()) != null) {
											System.out.println(output);
										}

									}while(rs1.next());
								}
							}
						}
						
						
					}
				}				
			}
		}
		
		
	}
	
	/**
	 * For the series, basetext, sutta and section tables, rewrites each fcname that
	 * Interchange.checkU2E flags with its Interchange.U2U form, addressing the row by its trimmed
	 * fcrid. The same read, check and update pattern runs once per table in this order, and each
	 * update repeats until Excecute.excute returns true, printing the statement on every attempt.
	 */
	public void testChangeU2U() throws SELVAVIAException, SQLException { // series, basetext, sutta, section
		boolean upd = false;
		String sql = "";
		rs = Excecute.query("SELECT * from series", stmt, epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					// sql first holds the trimmed name for the check, then is overwritten with the
					// update statement built from it.
					sql = rs.getString("fcname").trim();

					
					if(Interchange.checkU2E(sql)) {
						// Both the converted name and the fcrid have single quotes doubled so each
						// stays inside its SQL literal, and N marks the new name as Unicode.
						sql = "update series set fcname=N'"+Interchange.U2U(sql).replace("'", "''")+"' where fcrid='"+rs.getString("fcrid").trim().replace("'", "''")+"'";
						do {
							upd = Excecute.excute(sql, stmt, epcon);
							System.out.println(sql);
						} while (!upd);
					}					
					
				}while(rs.next());
			}
		}	
		
		
		// Same conversion applied to base-text names.
		rs = Excecute.query("SELECT * from basetext", stmt, epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					sql = rs.getString("fcname").trim();
					
					if(Interchange.checkU2E(sql)) {
						sql = "update basetext set fcname=N'"+Interchange.U2U(sql).replace("'", "''")+"' where fcrid='"+rs.getString("fcrid").trim().replace("'", "''")+"'";
						do {
							upd = Excecute.excute(sql, stmt, epcon);
							System.out.println(sql);
						} while (!upd);
					}
					
				}while(rs.next());
			}
		}
		
		// Same conversion applied to sutta names.
		rs = Excecute.query("SELECT * from sutta", stmt, epcon);
		if(rs!=null){
			if(rs.next()){
				do {
					sql = rs.getString("fcname").trim();
					
					if(Interchange.checkU2E(sql)) {
						sql = "update sutta set fcname=N'"+Interchange.U2U(sql).replace("'", "''")+"' where fcrid='"+rs.getString("fcrid").trim().replace("'", "''")+"'";
						do {
							upd = Excecute.excute(sql, stmt, epcon);
							System.out.println(sql);
						} while (!upd);
					}					
					
				}while(rs.next());
			}
		}
		
		// Same conversion applied to section names.
		rs = Excecute.query("SELECT * from section", stmt, epcon);		
		if(rs!=null){
			if(rs.next()){
				do {
					sql = rs.getString("fcname").trim();
					
					if(Interchange.checkU2E(sql)) {
						sql = "update section set fcname=N'"+Interchange.U2U(sql).replace("'", "''")+"' where fcrid='"+rs.getString("fcrid").trim().replace("'", "''")+"'";
						do {
							upd = Excecute.excute(sql, stmt, epcon);
							System.out.println(sql);
						} while (!upd);
					}					
				}while(rs.next());
			}
		}
	}
}
