/*
 * Keeps a search index of text-line documents in step with a SQL database over HTTP, using the
 * Elasticsearch REST paths `_search`, `_delete_by_query` and `default/<id>`. Every method first
 * reads the index base URL from the `server` table row whose name equals `elasticserver` and whose
 * status is 1. `setNewElastic` and `putRecordSubmit` build one JSON document per `abt` row. They
 * join it with lookup maps filled by `mapbt`, the `basetext` and `header` tables, and the newest
 * footnote, comment and comment reason, then POST it under the row's `fcrid`. `getDataByIdGW`
 * instead fetches documents already indexed, parses them through `getJsonMap`, replaces the one
 * field chosen by `flag`, and POSTs each document back. `deletebyidhunit` removes the documents of
 * one `idh` and `unitno`.
 */
package selvavia.editing.elasticsearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.WordDAO;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

/**
 * Holds only the server name used to find the base URL; the database Connection and Statement are
 * passed in by the caller on every call, and ResultSet parameters are reassigned inside each
 * method before they are read, so the ResultSet a caller passes in is not used.
 */
public class ElasticSearch {

	/**
	 * Matched against `server.name` in every URL lookup, and concatenated straight into that SQL
	 * text, so it must contain no single quote.
	 */
	public  String elasticserver="elasticsearch_ep";
	public  String index ="ep";
	
	
	public ElasticSearch(){
		elasticserver="elasticsearch_ep";
	}

	/**
	 * Produces a JSON string literal with surrounding quotes and Gson escaping, ready to paste
	 * into a hand-built document. For example, `a"b` becomes `"a\"b"`. A null input gives the
	 * quoted text `"null"`, not JSON null, so the field stays a string.
	 */
	public static String jsonString(String value){
		return value == null ? "\"null\"" : new JsonPrimitive(value).toString();
	}

	/**
	 * Parses `tmp` with Gson and hands the tree to the full overload, together with null holder
	 * variables and a fresh list. The overload puts a new map in the list for each hit and does
	 * not fill the `map` argument.
	 */
	@SuppressWarnings("unused")
	public void getJsonMap(  Map<String, String> map,String tmp){
		  
		  JsonElement jsonTree = null; 
		  JsonObject jsonObject = null; 
		  JsonObject hist1jsonObject = null; 
		  JsonElement hits1 = null; 
		  JsonElement hits2 = null; 
		  JsonArray sourcearr = null; 
		  JsonObject sourceobj = null; 
		  JsonObject sourceobjdetail = null;
		  
		  JsonParser parser  = new JsonParser(); 
		  jsonTree = parser.parse(tmp);
		  ArrayList<Map<String, String>> arrMap =new ArrayList<Map<String, String>>();
		  getJsonMap(map,tmp,parser,jsonTree,jsonObject,hist1jsonObject,hits1,hits2,sourcearr,sourceobj,sourceobjdetail,arrMap);
		
	}
	
	/**
	 * Walks a search response of the shape `{"hits":{"hits":[{"_source":{...}}, ...]}}` and, for
	 * each hit, adds one map of the `_source` fields to `arrmap`. Only `jsonTree` and `arrmap`
	 * carry data in; the other parameters are overwritten here and serve as working variables. A
	 * root that is not an object adds nothing. A response without `hits` or `_source`, or a source
	 * missing any listed field, ends in a `NullPointerException`, because `get` returns null for a
	 * missing member.
	 */
	public  void getJsonMap(  Map<String, String> map,String tmp,JsonParser parser,JsonElement jsonTree,JsonObject jsonObject,
			  JsonObject hist1jsonObject,JsonElement hits1,JsonElement hits2,JsonArray sourcearr,JsonObject sourceobj,JsonObject sourceobjdetail,ArrayList<Map<String, String>> arrmap){
		  
		  if (jsonTree.isJsonObject()) {
				jsonObject = jsonTree.getAsJsonObject();
			  
				hits1 = jsonObject.get("hits");
				hist1jsonObject = hits1.getAsJsonObject();
				hits2 = hist1jsonObject.get("hits");
				sourcearr = hits2.getAsJsonArray();
				for(int i=0 ;i< sourcearr.size() ;i++){
					map= new HashMap<String,String>();
					sourceobj = sourcearr.get(i).getAsJsonObject();
					sourceobjdetail = sourceobj.get("_source").getAsJsonObject();
					 
					// Values are stored as `JsonElement.toString()`, so strings keep their quotes
					// and escapes and numbers stay bare: a `textcode` of AB is stored as `"AB"`
					// with the quotes, and an `idh` of 5 as `5`. `getDataByIdGW` relies on this
					// when it pastes values straight back into JSON and calls `parseInt` on the
					// numeric ones.
					map.put("textcode",sourceobjdetail.get("textcode").toString());
					map.put("idh",sourceobjdetail.get("idh").toString());
					
					map.put("idword",sourceobjdetail.get("idword").toString());
					map.put("idgroup",sourceobjdetail.get("idgroup").toString());
					map.put("fcrid",sourceobjdetail.get("fcrid").toString());
					map.put("fcgroupid",sourceobjdetail.get("fcgroupid").toString());
					map.put("unitno",sourceobjdetail.get("unitno").toString());
					map.put("lineno",sourceobjdetail.get("lineno").toString());
					map.put("content",sourceobjdetail.get("content").toString());
					map.put("ebt",sourceobjdetail.get("ebt").toString());
					
					map.put("footnote", sourceobjdetail.get("footnote").toString());
					map.put("comment_id", sourceobjdetail.get("comment_id").toString());
					
					map.put("idusercomment",sourceobjdetail.get("idusercomment").toString());
					map.put("comment_content", sourceobjdetail.get("comment_content").toString());
					map.put("comment_conclusion", sourceobjdetail.get("comment_conclusion").toString());
					map.put("iduserconclusion",sourceobjdetail.get("iduserconclusion").toString());
					map.put("conclusion",sourceobjdetail.get("conclusion").toString());
					map.put("comment_reason",sourceobjdetail.get("comment_reason").toString());
					map.put("fnseq",sourceobjdetail.get("fnseq").toString());
					map.put("idbasetext_content_detail",sourceobjdetail.get("idbasetext_content_detail").toString());
					map.put("basetext_content_detail",sourceobjdetail.get("basetext_content_detail").toString());
					map.put("basetext_content",sourceobjdetail.get("basetext_content").toString());
					map.put("idbasetext_category_textcode",sourceobjdetail.get("idbasetext_category_textcode").toString());
					map.put("basetext_category",sourceobjdetail.get("basetext_category").toString());
					map.put("idbasetext_level",sourceobjdetail.get("idbasetext_level").toString());
					map.put("basetext_level_detail",sourceobjdetail.get("basetext_level_detail").toString());
					map.put("basetext_level",sourceobjdetail.get("basetext_level").toString());
					map.put("idsection",sourceobjdetail.get("idsection").toString());
					map.put("sectionname",sourceobjdetail.get("sectionname").toString());
					map.put("idsutta",sourceobjdetail.get("idsutta").toString());
					map.put("suttaname",sourceobjdetail.get("suttaname").toString());
					map.put("idbasetext",sourceobjdetail.get("idbasetext").toString());
					map.put("basetextname",sourceobjdetail.get("basetextname").toString());
					map.put("idseries",sourceobjdetail.get("idseries").toString());
					map.put("seriesname",sourceobjdetail.get("seriesname").toString());
	
					// The caller sees the results only through `arrmap`, in the order of the hits
					// array.
					arrmap.add(map);
				}
					
			}
			return;
		  
	  }
	  
	  /**
	   * Fills six caller-supplied maps from the lookup tables. Three map an id to its description
	   * (content, level, category). Three map a textcode to the id of its row in those tables
	   * (content detail, level detail, category textcode). A later row with the same key
	   * overwrites an earlier one. A null ResultSet leaves that map unchanged. `setNewElastic`
	   * calls this overload.
	   */
	  private void mapbt(Map<String,Integer> btcontentdetail , Map<String,Integer> btcattextcode , Map<String,Integer> btleveldetail, ResultSet rs,Statement stmt,Map<Integer,String> btcontent,
				Map<Integer,String> btcat,Map<Integer,String> btlevel,Connection epcon) throws SELVAVIAException, SQLException{
			
			
			
		  rs = Excecute.query("SELECT * from basetext_content", stmt, epcon);
			if (rs != null) {
				// Testing `next()` once before the do-while lets an empty result skip the loop,
				// while the first row is read inside it.
				if (rs.next()) {
					do {
						btcontent.put(rs.getInt("id"), rs.getString("description"));
					} while (rs.next());
				}
			}
			rs =Excecute.query("SELECT * from basetext_content_detail", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						
						btcontentdetail.put(rs.getString("textcode"),rs.getInt("idbasetextcontent"));
	
					} while (rs.next());
				}
			}
				
			rs = Excecute.query("SELECT * from basetext_level", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btlevel.put(rs.getInt("id"), rs.getString("description"));
					} while (rs.next());
				}
			}
			
			rs = Excecute.query("SELECT * from basetext_level_detail", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btleveldetail.put(rs.getString("textcode"),rs.getInt("idBaseTextLevel"));
					
					} while (rs.next());
				}
			}
			
			rs = Excecute.query("SELECT * from basetext_category", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btcat.put(rs.getInt("id"), rs.getString("description"));
					} while (rs.next());
				}
			}
			
			rs = Excecute.query("SELECT * from basetext_category_textcode", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						// Only the category textcode keys are trimmed, because they are matched
						// against a whole textcode. The content-detail and level-detail keys are
						// matched against one- or two-character slices, so they are stored as
						// read.
						btcattextcode.put(rs.getString("textcode").trim(),rs.getInt("idbasetext_category"));
					} while (rs.next());
				}
			}
		}
	
	/**
	 * Same as the full overload with an empty `commentaction`.
	 */
	public boolean getDataByIdGW(ResultSet rs, Statement stmt,Connection epcon,int idword,int idgroup,int flag,String parastr,String idcomment) throws SELVAVIAException, SQLException, MalformedURLException, IOException{
		return getDataByIdGW( rs, stmt,epcon,idword,idgroup,flag,parastr,idcomment,"");
	}
	
	/**
	 * Finds every indexed document for an `idgroup` (when it is nonzero) or else for an `idword`,
	 * rewrites one field per document according to `flag`, and re-indexes each one. It returns
	 * true once at least one hit was rewritten. It returns false when no active server row exists
	 * or the search finds nothing. A non-200 search status throws a `RuntimeException`, and a
	 * failed POST throws an `IOException`.
	 */
	public boolean getDataByIdGW(ResultSet rs, Statement stmt,Connection epcon,int idword,int idgroup,int flag,String parastr,String idcomment,String commentaction) throws SELVAVIAException, SQLException, MalformedURLException, IOException{
		
		String returnvalue ="";
		String search ="_search?q=";
		String name = elasticserver;
		String urls = "";
		StringBuilder sb = null;
		String tmp ="";
		URL url=null;
		HttpURLConnection conn=null;
		BufferedReader br = null;
		JsonParser parser = null; 
		JsonElement jsonTree = null; 
		JsonObject jsonObject = null; 
		JsonObject hist1jsonObject = null; 
		JsonElement hits1 = null; 
		JsonElement hits2 = null; 
		JsonArray sourcearr = null; 
		JsonObject sourceobj = null; 
		JsonObject sourceobjdetail = null;
		Map<String, String> map=null;
		
	 // The loop below keeps the description of the last matching row, so with several active rows
	 // of this name the last one read is the URL used.
	 rs = Excecute.query("select description from server where name ='" + name + "' and status =1", stmt, epcon);
		 
		sb = new StringBuilder();
			String output =null;
			String idh ="";
			ArrayList<Map<String, String>> arrMap  = null ; 
			if (rs != null) {
				if (rs.next()) {
					do {
						urls = rs.getString("description");
					} while (rs.next());
					ArrayList<URL> urllist = null;
					ArrayList<HttpURLConnection> conlist = null;
					ArrayList<BufferedReader> buflist = null;
					
					 // The base URL must end with a path separator. With base B, idgroup 0 and
					 // idword 42, the request is `B_search?q=idword:42&size=10000`; with idgroup 7
					 // the query becomes `idgroup:7`. The size parameter lifts the result count
					 // above the search default.
					 url = new URL((idgroup==0?urls+search+"idword:"+idword:urls+search+"idgroup:"+idgroup)+"&size=10000");
	
					System.out.println("url :"+url.toString());
					conn = (HttpURLConnection)url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
					if(conn.getResponseCode() != 200){
					  throw new RuntimeException("Failed : HTTP error code : "+ conn.getResponseCode());
					}else{  
						// The body is decoded as UTF-8 and its lines are joined without
						// separators, which a JSON parser accepts.
						br = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
						tmp = br.readLine();
						do{sb.append(tmp);} while((tmp = br.readLine()) != null);
						conn.disconnect();
						br = null;
						System.out.println("Get output : "+sb.toString());

						parser  = new JsonParser(); 
						jsonTree = parser.parse(sb.toString());
						 arrMap =new ArrayList<Map<String, String>>();
						  // The full overload reads only the parsed `jsonTree` and fills `arrMap`;
						  // the `tmp` argument is not read there.
						  getJsonMap(map,tmp,parser,jsonTree,jsonObject,hist1jsonObject,hits1,hits2,sourcearr,sourceobj,sourceobjdetail,arrMap);
						  
						  
						  if (arrMap.size() > 0) {
							  URL url1 = null;
							  OutputStream os =null;
							  HttpURLConnection con1= null;
							  BufferedReader buf1=null;
							  
							  // `value` starts as `parastr`. Flags 1, 3, 4, 5 and 6 use it as
							  // given, and flag 0 replaces it with its Base64 form.
							  String value = parastr;
							  StringBuilder send = new StringBuilder();
							  
							  for (int e = 0; e < arrMap.size(); e++) {
									map = arrMap.get(e);
									// flag selects which field of the indexed document is replaced
									if(flag==0){
										
										 // Flag 0 stores the footnote as the Base64 text of the
										 // UTF-8 bytes, wrapped in quotes. This matches how
										 // `setNewElastic` and `putRecordSubmit` write footnotes:
										 // for example, "ab" becomes `"YWI="`.
										 value= DatatypeConverter.printBase64Binary(parastr.getBytes("UTF-8"));
										 System.out.println(" footnote "+value);
										 System.out.println(value);
										map.put("footnote","\""+value+"\"");
									}else if(flag==1){
										
										// Flag 1 replaces `comment_reason` with `value` as an
										// escaped JSON string.
										map.put("comment_reason",jsonString(value));
										
									}else if(flag==2){
										
										// Flag 2 rebuilds all comment fields from the
										// `comment_content` rows with status 1. `idcomment` and
										// `commentaction` are only printed here.
										System.out.println(idcomment);
										System.out.println(map.get("comment_id").trim().replaceAll("\"", ""));
										System.out.println(commentaction);
										System.out.println(map.get("comment_id").trim().replaceAll("\"", "").equals(idcomment.trim()));
										// The stored `idgroup` is raw JSON text, so a numeric 0
										// reads as "0" and selects the idword query below. Quotes
										// are stripped before the ids are put into the SQL.
										String tmpidgroup = map.get("idgroup").trim();
										ResultSet tmprs = null;
										
										if(tmpidgroup.equals("0")){
											
											tmprs = Excecute.query("select id,iduser,comment,conclusion from comment_content where status=1 and idword="+map.get("idword").replaceAll("\"", "").trim()+" order by comment_date DESC",stmt,epcon);
										}else{
											tmprs = Excecute.query("select id,iduser,comment,conclusion from comment_content where status=1 and idgroup="+map.get("idgroup").replaceAll("\"", "").trim()+" order by comment_date DESC",stmt,epcon);
										}
										boolean havecontent =false;
										if(tmprs!=null){
											if(tmprs.next()){
												// Rows come newest first. The first row fills the
												// comment id, text and author and resets the
												// conclusion to none. Then every row with conclusion
												// 1 overwrites the conclusion fields, so among
												// several concluding rows the last one read, the
												// oldest, is kept.
												do{
													// the newest comment fills the comment fields
													if(!havecontent){
														map.put("comment_content",jsonString(tmprs.getString("comment")));
														map.put("comment_id",tmprs.getString("id").trim());
														map.put("conclusion","0");
														map.put("comment_conclusion","\"\"");
														map.put("iduserconclusion","0");
														map.put("idusercomment",tmprs.getString("iduser"));
														havecontent = true;
													}
													if(tmprs.getInt("conclusion")==1){
														
														map.put("conclusion","1");
														map.put("comment_conclusion",jsonString(tmprs.getString("comment")));
														map.put("iduserconclusion",tmprs.getString("iduser"));
														
													}
												}while(tmprs.next());
												
											}else{
												// With no comment rows, numeric fields become "0"
												// and the text fields become a quoted empty string,
												// so the document built below stays valid JSON.
												map.put("comment_id","0");
												map.put("comment_content","\""+""+"\"");
												map.put("comment_conclusion","\""+""+"\"");
												map.put("conclusion","0");
												map.put("idusercomment","0");
												map.put("iduserconclusion","0");
											}
											
										}else{
											map.put("comment_id","0");
											map.put("comment_content","\""+""+"\"");
											map.put("comment_conclusion","\""+""+"\"");
											map.put("conclusion","0");
											map.put("idusercomment","0");
											map.put("iduserconclusion","0");
										}
										
										
										
										
									}else if(flag==4){
										
										// Flag 4 sets `ebt` and flag 3 sets `content`; both are
										// escaped JSON strings.
										map.put("ebt",jsonString(value));
										
									}else if(flag==3){
										
										map.put("content",jsonString(value));
										
									}else if(flag==5){
										
										// Flags 5 and 6 store `value` as given, and the document
										// builder below runs `Integer.parseInt` on `lineno` and
										// `fnseq`. `value` must therefore be integer text, or a
										// `NumberFormatException` escapes.
										map.put("lineno",value);
										
									}else if(flag==6){
										
										map.put("fnseq",value);
										
									}else if(flag==7){
										
										// Flag 7 copies the already-quoted JSON text of `content`
										// into `ebt`; the UTF-8 encode and decode returns an equal
										// string.
										map.put("ebt",new String(map.get("content").getBytes("UTF-8"), "UTF-8"));
										
									}
									// The shared builder is cleared and the whole document is
									// rebuilt for each hit. The POST below replaces the stored
									// document, so every field must be written, not only the
									// changed one.
									sb.setLength(0);
									sb.append("{");
									sb.append("\"").append("textcode").append("\":").append(map.get("textcode")).append(",");
									// `idh`, `idword`, `idgroup`, `unitno`, `lineno`, `fnseq`,
									// `comment_id`, `idusercomment`, `iduserconclusion` and
									// `conclusion` go through `parseInt`, so each must be stored
									// as a bare integer. The other fields are pasted as raw JSON
									// text taken from the hit or set above, so strings keep their
									// quotes.
									sb.append("\"").append("idh").append("\":").append(Integer.parseInt(map.get("idh"))).append(",");
									sb.append("\"").append("idword").append("\":").append(Integer.parseInt(map.get("idword"))).append(",");
									sb.append("\"").append("idgroup").append("\":").append(Integer.parseInt(map.get("idgroup"))).append(",");
									sb.append("\"").append("fcrid").append("\":").append(map.get("fcrid")).append(",");
									sb.append("\"").append("fcgroupid").append("\":").append(map.get("fcgroupid")).append(",");
									sb.append("\"").append("unitno").append("\":").append(Integer.parseInt(map.get("unitno"))).append(",");
									sb.append("\"").append("lineno").append("\":").append(Integer.parseInt(map.get("lineno"))).append(",");
									sb.append("\"").append("content").append("\":").append(map.get("content")).append(",");
									sb.append("\"").append("ebt").append("\":").append(map.get("ebt")).append(",");
									sb.append("\"").append("fnseq").append("\":").append(Integer.parseInt(map.get("fnseq"))).append(",");
									sb.append("\"").append("footnote").append("\":").append(map.get("footnote")).append(",");
									sb.append("\"").append("comment_id").append("\":").append(Integer.parseInt(map.get("comment_id"))).append(",");
									sb.append("\"").append("idusercomment").append("\":").append(Integer.parseInt(map.get("idusercomment"))).append(",");
									sb.append("\"").append("iduserconclusion").append("\":").append(Integer.parseInt(map.get("iduserconclusion"))).append(",");
									sb.append("\"").append("comment_content").append("\":").append(map.get("comment_content")).append(",");
									sb.append("\"").append("comment_conclusion").append("\":").append(map.get("comment_conclusion")).append(",");
									sb.append("\"").append("conclusion").append("\":").append(Integer.parseInt(map.get("conclusion"))).append(",");
									sb.append("\"").append("comment_reason").append("\":").append(map.get("comment_reason")).append(",");
									sb.append("\"").append("idbasetext_content_detail").append("\":").append(map.get("idbasetext_content_detail")).append(",");
									sb.append("\"").append("basetext_content_detail").append("\":").append(map.get("basetext_content_detail")).append(",");
									sb.append("\"").append("basetext_content").append("\":").append(map.get("basetext_content")).append(",");
									sb.append("\"").append("idbasetext_category_textcode").append("\":").append(map.get("idbasetext_category_textcode")).append(",");
									sb.append("\"").append("basetext_category").append("\":").append(map.get("basetext_category")).append(",");
									
									sb.append("\"").append("idbasetext_level").append("\":").append(map.get("idbasetext_level")).append(",");
									sb.append("\"").append("basetext_level_detail").append("\":").append(map.get("basetext_level_detail")).append(",");
									sb.append("\"").append("basetext_level").append("\":").append(map.get("basetext_level")).append(",");
									sb.append("\"").append("idsection").append("\":").append(map.get("idsection")).append(",");
									sb.append("\"").append("sectionname").append("\":").append(map.get("sectionname")).append(",");
									sb.append("\"").append("idsutta").append("\":").append(map.get("idsutta")).append(",");
									sb.append("\"").append("suttaname").append("\":").append(map.get("suttaname")).append(",");
									sb.append("\"").append("idbasetext").append("\":").append(map.get("idbasetext")).append(",");
									sb.append("\"").append("basetextname").append("\":").append(map.get("basetextname")).append(",");
									sb.append("\"").append("idseries").append("\":").append(map.get("idseries")).append(",");
									sb.append("\"").append("seriesname").append("\":").append(map.get("seriesname"));
									sb.append("}");
									// The document id is the `fcrid` value with its JSON quotes
									// removed, placed under the `default/` path of the base URL.
									url1 = new URL(urls+"default/"+map.get("fcrid").replaceAll("\"", ""));
									
									con1= (HttpURLConnection)url1.openConnection();
									con1.setDoOutput(true);
									con1.setRequestMethod("POST");
									con1.setRequestProperty("Content-Type","application/json;charset=UTF-8");
									System.out.println(url1.toString());
									System.out.println(sb.toString());
									os = con1.getOutputStream();
									os.write(sb.toString().getBytes("UTF-8"));
									
									os.flush();
									 
									// Reading the response stream completes the request. An error
									// status makes `getInputStream` throw `IOException`, which
									// ends the loop and leaves the later hits unchanged.
									buf1 = new BufferedReader(new InputStreamReader((con1.getInputStream())));
										
									System.out.println("Output from Server .... \n");
									while ((output = buf1.readLine()) != null) {
											System.out.println(output);
									}
										
									 
							  }
							  // Reached only after every hit was re-posted without an exception.
							  return true;
						  }
					 }
					 
				}else
					return false;
			}
			

			
			// Reached when the server query returned null or the search found no hits.
			return false;
			
	}
	/**
	 * Returns the base URL with `default/` appended, or an empty string when no active server row
	 * exists. It also loads the basetext id-to-fcedition and header idh-to-idbasetext tables, but
	 * into maps created here. The parameter references are replaced, so the caller's maps are not
	 * filled.
	 */
	private String set(Statement stmt,ResultSet rs,Connection epcon,Map<Integer,String> basetext,Map<Integer,Integer> idhbt) throws SELVAVIAException, SQLException{
		  
		  String name = elasticserver;
		  String urls = "";		  
		  String std = "default/";
	
		  rs = Excecute.query("select description from server where name ='" + name + "' and status =1", stmt, epcon);
		  if (rs != null) {
				if (rs.next()) {
					do {
						
						urls = rs.getString("description")+std;
					} while (rs.next());
					
					rs = Excecute.query("SELECT id, fcedition from basetext", stmt, epcon);
					basetext = new HashMap<Integer, String>();
					idhbt = new HashMap<Integer,Integer>();
					if (rs != null) {
						if (rs.next()) {
							do {
								basetext.put(rs.getInt("id"), rs.getString("fcedition"));
							} while (rs.next());
						}
					}
					rs = Excecute.query("SELECT idh, idbasetext from header", stmt, epcon);
					if (rs != null) {
						if (rs.next()) {
							do {
								idhbt.put(rs.getInt("idh"), rs.getInt("idbasetext"));
							} while (rs.next());
						}
					}	
							
					
				}
				
		  }
		  return urls;
	  }
	
	  /**
	   * Does the same work as the overload above, taking the Connection first; `putRecordSubmit`
	   * calls this one. Each of the six maps receives rows from its table, and a later duplicate
	   * key overwrites an earlier one.
	   */
	  private void mapbt(Connection epcon,Map<String,Integer> btcontentdetail , Map<String,Integer> btcattextcode , Map<String,Integer> btleveldetail, ResultSet rs,Statement stmt,Map<Integer,String> btcontent,
				Map<Integer,String> btcat,Map<Integer,String> btlevel) throws SELVAVIAException, SQLException{
			
		  rs = Excecute.query("SELECT * from basetext_content", stmt, epcon);
			if (rs != null) {
				if (rs.next()) {
					do {
						btcontent.put(rs.getInt("id"), rs.getString("description"));
					} while (rs.next());
				}
			}
			rs =Excecute.query("SELECT * from basetext_content_detail", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btcontentdetail.put(rs.getString("textcode"),rs.getInt("idbasetextcontent"));
					} while (rs.next());
				}
			}
				
			rs = Excecute.query("SELECT * from basetext_level", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btlevel.put(rs.getInt("id"), rs.getString("description"));
					} while (rs.next());
				}
			}
			
			rs = Excecute.query("SELECT * from basetext_level_detail", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btleveldetail.put(rs.getString("textcode"),rs.getInt("idBaseTextLevel"));
					} while (rs.next());
				}
			}
			
			rs = Excecute.query("SELECT * from basetext_category", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btcat.put(rs.getInt("id"), rs.getString("description"));
					} while (rs.next());
				}
			}
			
			rs = Excecute.query("SELECT * from basetext_category_textcode", stmt, epcon);
	
			if (rs != null) {
				if (rs.next()) {
					do {
						btcattextcode.put(rs.getString("textcode").trim(),rs.getInt("idbasetext_category"));
					} while (rs.next());
				}
			}
		}
	
	/**
	 * Returns the bare base URL, without `default/`, or an empty string when no active server row
	 * exists. Callers append `_delete_by_query` or `default/<id>` themselves.
	 */
	private String set(Statement stmt,ResultSet rs,Connection epcon) throws SELVAVIAException, SQLException{
		  
		  String name = elasticserver;
		  String urls = "";
	
		  rs = Excecute.query("select description from server where name ='" + name + "' and status =1", stmt, epcon);
		  if (rs != null) {
				if (rs.next()) {
					do {
						urls = rs.getString("description");
					} while (rs.next());
				}
		  }
		  return urls;
	  }
	
	  /**
	   * Re-indexes every `abt` row whose `idword` equals `idwordmaster`, first syncing the stored
	   * `ebt` with the saved-word record. The order matters: base URL, then the lookup maps, then
	   * the basetext and header maps, and only then the `abt` rows. The row loop sits inside the
	   * basetext and header blocks, so an empty `basetext` or `header` table means nothing is
	   * posted.
	   */
	  public void setNewElastic(int idwordmaster,Connection epcon,ResultSet rs, Statement stmt) throws SELVAVIAException, SQLException, MalformedURLException, ProtocolException, IOException{
		  SelvaViaBean sd = null;
		  String name = elasticserver;
		  String urls = "";		  
		  String std = "default/";
	
		  rs = Excecute.query("select description from server where name ='" + name + "' and status =1", stmt, epcon);
		  if (rs != null) {
				if (rs.next()) {
					do {
						
						// `default/` is appended once here, so the POST below uses base URL plus
						// `fcrid` directly.
						urls = rs.getString("description")+std;
					} while (rs.next());
				}
		  }
	
				Map<Integer,String> basetext = new HashMap<Integer,String>();
				Map<Integer,Integer> idhbt = new HashMap<Integer,Integer>();
				boolean upd  = false;
				 String sql = "";
				 URL url = null;
				 StringBuilder sb = new StringBuilder();
				 String tmp ="";
				 int idword = 0;
				 int idgroup= 0;
				 String fcrid = "";
				 HttpURLConnection conn=null;
				 OutputStream os = null;
				 BufferedReader br = null;
				 ResultSet rs1 = null;
				 String output =null;
	
				
				 		
	
				 		int idbasetext_content = 0;
				 		int idbasetext_category = 0;
				 		int idbasetext_level = 0;
				 		String basetext_content= "";
				 		String basetext_category= "";
				 		String basetext_level= "";
				 		String textcode ="";
				 		int idh=0;
				 		
				 		
						Map<Integer,String> btcontent = new HashMap<Integer,String>();
						Map<String,Integer> btcontentdetail = new HashMap<String,Integer>();
						Map<Integer,String> btcat = new HashMap<Integer,String>();
						Map<String,Integer> btcattextcode = new HashMap<String,Integer>();
						Map<Integer,String> btlevel = new HashMap<Integer,String>();
						Map<String,Integer> btleveldetail = new HashMap<String,Integer>();
						
						ResultSet rsgroup = null;
						ResultSet rsnlgroup = null;

						WordDAO worddao = new WordDAO();
						ResultSet rsebt = null;
						boolean tmpboolean= false;
						
				 		// The maps must be filled before the row loop, because every document
				 		// looks up its content, category and level through them.
				 		mapbt(btcontentdetail,btcattextcode,btleveldetail,rs,stmt,btcontent,btcat,btlevel,epcon);
						rs = Excecute.query("SELECT id, fcedition from basetext", stmt, epcon);
						if (rs != null) {
							if (rs.next()) {
								do {
									basetext.put(rs.getInt("id"), rs.getString("fcedition"));
								} while (rs.next());
								rs = Excecute.query("SELECT idh, idbasetext from header", stmt, epcon);
								if (rs != null) {
									if (rs.next()) {
										do {
											idhbt.put(rs.getInt("idh"), rs.getInt("idbasetext"));
										} while (rs.next());
								
								rs1 = Excecute.query("select * from abt where idword="+idwordmaster,stmt,epcon);
								
								if (rs1 != null && rs1.next()) {
									do {
										
										idword = rs1.getInt("idword");
										idgroup = rs1.getInt("idgroup");
										fcrid = rs1.getString("fcrid");
										
										idh = rs1.getInt("idh");
										// The textcode is found in two steps: the row's `idh`
										// gives the basetext id through `header`, and that id
										// gives `fcedition`. A missing link leaves it null, and
										// the `substring` calls below then throw.
										textcode = basetext.get(idhbt.get(rs1.getInt("idh")));
										
										
										
										
										sb.setLength(0);
										
										
											// The textcode and the trimmed `fcrid`/`fcgroupid` are
											// written between quotes without escaping. `content`
											// goes through `jsonString`.
											sb.append("{\"textcode\":\"").append(textcode).append("\"");
											sb.append(",\"idh\":").append(rs1.getInt("idh"));
											sb.append(",\"idword\":").append(rs1.getInt("idword"));
											sb.append(",\"idgroup\":").append(rs1.getInt("idgroup"));
											sb.append(",\"fcrid\":\"").append(rs1.getString("fcrid").trim()).append("\"");
											sb.append(",\"fcgroupid\":\"").append(rs1.getString("fcgroupid").trim()).append("\"");
											sb.append(",\"unitno\":").append(rs1.getInt("unitno"));							
											sb.append(",\"lineno\":").append(rs1.getInt("lineno"));
											sb.append(",\"content\":").append(jsonString(rs1.getString("content").trim()));
											
											boolean havecontent = false;
											
											// the saved word overrides the stored ebt and is written back when they differ
											if(rs1.getInt("idgroup")==0){
												// For a single word (`idgroup` 0), the saved word
												// matching this `idword` provides `ebt`. For a
												// group, the branch below matches on `idgroup`
												// instead. The last two arguments are passed as
												// given to the DAO query.
												rsebt = worddao.searchSavedWordByIdhUnitno(epcon, stmt, rs1.getInt("idh"), rs1.getInt("unitno"), 2, 1);
												if(rsebt!=null){
													if(rsebt.next()){
														do{
															if(rsebt.getInt("idword")==rs1.getInt("idword")){
																havecontent=true;
																sb.append(",\"ebt\":").append(jsonString(rsebt.getString("content").trim()));																
																// When the saved text (trimmed) differs from the
																// stored `abt.ebt`, the stored value is updated.
																// Single quotes are doubled for the SQL literal, and
																// the N prefix marks the literal as Unicode text.
																if(!rsebt.getString("content").trim().equals(rs1.getString("ebt"))){
																	System.out.println("save word : "+rsebt.getString("content"));
																	System.out.println("ebt : "+rs1.getString("ebt"));
																	System.out.println("idword "+rs1.getInt("idword"));
																	 // The update is repeated until `Excecute.excute`
																	 // reports true.
																	 do{tmpboolean = Excecute.excute("update abt set ebt=N'"+rsebt.getString("content").replace("'", "''")+"' where idword="+rs1.getInt("idword") , stmt, epcon);}while(tmpboolean==false);
																}			
															
																// Only the first matching saved word is used.
																break;
																													
															}
														}while(rsebt.next());
													}else{
														// When the DAO query returns no rows at all,
														// `content` stands in for `ebt`.
														havecontent=true;
														sb.append(",\"ebt\":").append(jsonString(rs1.getString("content").trim()));
													}
												}
											}else{
												rsebt = worddao.searchSavedWordByIdhUnitno(epcon, stmt, rs1.getInt("idh"), rs1.getInt("unitno"), 2, 3);
												if(rsebt!=null){
													if(rsebt.next()){
														do{
															if(rsebt.getInt("idgroup")==rs1.getInt("idgroup")){
																havecontent=true;
																sb.append(",\"ebt\":").append(jsonString(rsebt.getString("content").trim()));																
																if(!rsebt.getString("content").trim().equals(rs1.getString("ebt"))){
																	System.out.println("save word : "+rsebt.getString("content"));
																	System.out.println("ebt : "+rs1.getString("ebt"));
																	System.out.println("idgroup "+rs1.getInt("idgroup"));
																	 do{tmpboolean = Excecute.excute("update abt set ebt=N'"+rsebt.getString("content").replace("'", "''")+"' where idgroup="+rs1.getInt("idgroup") , stmt, epcon);}while(tmpboolean==false);
																}			
															
																break;
																													
															}
														}while(rsebt.next());
													}else{
														
														havecontent=true;
														sb.append(",\"ebt\":").append(jsonString(rs1.getString("content").trim()));
													}
												}												
												
											}
											// Catches the remaining cases, a null result or rows
											// with no match, so each document gets exactly one
											// `ebt` key.
											if(!havecontent){
												sb.append(",\"ebt\":").append(jsonString(rs1.getString("content").trim()));
												
											}						
																
											sb.append(",\"fnseq\":").append(rs1.getInt("fnseq"));
											
											// Textcode slices pick the lookups. For a textcode
											// such as AB12, the first two characters (AB) key the
											// content detail, the second character (B) keys the
											// level detail, and the whole code keys the category.
											// A key with no entry is written as the text null
											// inside quotes.
											sb.append(",\"idbasetext_content_detail\":\"").append(btcontentdetail.get(textcode.substring(0,2))).append("\"");
											sb.append(",\"basetext_content_detail\":\"").append(textcode.substring(0,2)).append("\"");
							
											sb.append(",\"basetext_content\":\"").append(btcontent.get(btcontentdetail.get(textcode.substring(0,2)))).append("\"");
											sb.append(",\"idbasetext_category_textcode\":\"").append(btcattextcode.get(textcode)).append("\"");
											sb.append(",\"basetext_category\":\"").append(btcat.get(btcattextcode.get(textcode))).append("\"");
											
											sb.append(",\"idbasetext_level\":\"").append(btleveldetail.get(textcode.substring(1,2))).append("\"");
											sb.append(",\"basetext_level_detail\":\"").append(textcode.substring(1,2)).append("\"");
											sb.append(",\"basetext_level\":\"").append(btlevel.get(btleveldetail.get(textcode.substring(1,2)))).append("\"");

											// One row gives the section, sutta, basetext and
											// series ids and names for this header. If the inner
											// joins find no row, all eight fields are written as
											// empty strings.
											rs = Excecute.query("SELECT header.idh, header.idbasetext, basetext.fcname AS basetextname,header.idsutta,sutta.fcname AS suttaname,header.idseries,series.fcname AS seriesname,header.idsection, [section].fcname AS sectionname FROM header INNER JOIN basetext ON header.idbasetext = basetext.id INNER JOIN sutta ON header.idsutta = sutta.id INNER JOIN series ON header.idseries = series.id INNER JOIN [section] ON header.idsection = [section].id WHERE header.idh ="+idh, stmt, epcon);
											if (rs != null && rs.next()) {
													
														
														sb.append(",\"idsection\":\"").append(rs.getString("idsection").trim()).append("\"");
														sb.append(",\"sectionname\":\"").append(rs.getString("sectionname").trim()).append("\"");
														sb.append(",\"idsutta\":\"").append(rs.getString("idsutta").trim()).append("\"");
														sb.append(",\"suttaname\":\"").append(rs.getString("suttaname").trim()).append("\"");
														sb.append(",\"idbasetext\":\"").append(rs.getString("idbasetext").trim()).append("\"");
														sb.append(",\"basetextname\":\"").append(rs.getString("basetextname").trim()).append("\"");
														sb.append(",\"idseries\":\"").append(rs.getString("idseries").trim()).append("\"");
														sb.append(",\"seriesname\":\"").append(rs.getString("seriesname").trim()).append("\"");
														
													
											}else{
													sb.append(",\"idsection\":\"").append("").append("\"");
													sb.append(",\"sectionname\":\"").append("").append("\"");
													sb.append(",\"idsutta\":\"").append("").append("\"");
													sb.append(",\"suttaname\":\"").append("").append("\"");
													sb.append(",\"idbasetext\":\"").append("").append("\"");
													sb.append(",\"basetextname\":\"").append("").append("\"");
													sb.append(",\"idseries\":\"").append("").append("\"");
													sb.append(",\"seriesname\":\"").append("").append("\"");											
											}
									
													
										if(idgroup==0){
											// Only the newest matching footnote is used; it is
											// stored as Base64 of its UTF-8 bytes, or as an empty
											// string when there is none.
											rs = Excecute.query("SELECT footnote from footnote where idword="+idword+" and status=1 and idpage=2 ORDER BY date_time DESC",stmt,epcon);
										}else{
											rs = Excecute.query("SELECT footnote from footnote where idgroup="+idgroup+" and status=1 and idpage=2 ORDER BY date_time DESC",stmt,epcon);
										}							
										if (rs != null && rs.next()) {
												tmp = DatatypeConverter.printBase64Binary(rs.getString("footnote").getBytes("UTF-8"));
												sb.append(",\"footnote\":\"").append(tmp).append("\"");												
										}else{
												sb.append(",\"footnote\":\"").append("\"");
										}
										if(idgroup==0){
											// Unlike flag 2 in `getDataByIdGW`, this query has no
											// status filter. The newest row supplies `comment_id`,
											// the comment text and the author. The id is appended
											// as raw text, so it must be numeric for the JSON to
											// parse.
											rs = Excecute.query("SELECT id,iduser, comment,conclusion from comment_content  where idword="+idword+" and idpage=2 ORDER BY comment_date DESC",stmt,epcon);
										}else{
											rs = Excecute.query("SELECT id,iduser, comment,conclusion from comment_content where idgroup="+idgroup+" and idpage=2 ORDER BY comment_date DESC",stmt,epcon);
										}							
										if (rs != null && rs.next()) {
												
												
												
												sb.append(",\"comment_id\":").append(rs.getString("id"));
												sb.append(",\"comment_content\":").append(jsonString(rs.getString("comment")));
												sb.append(",\"idusercomment\":").append(rs.getInt("iduser"));
												System.out.println(" Loop 1 :"+rs.getInt("id"));
												havecontent = false;
												// `first()` rewinds to the newest row so the scan
												// below can start from it. JDBC allows this only on
												// a scrollable ResultSet and throws on a
												// forward-only one.
												rs.first();
												do{
													
													// The scan stops at the first row with conclusion 1,
													// the newest concluding comment, and writes it as
													// the conclusion. Without one, the conclusion fields
													// are zero and empty.
													if(rs.getInt("conclusion")==1){
														sb.append(",\"conclusion\":1");
														sb.append(",\"comment_conclusion\":").append(jsonString(rs.getString("comment")));
														sb.append(",\"iduserconclusion\":").append(rs.getInt("iduser"));
														havecontent = true;
														break;
													}
													System.out.println(" Loop 2 :"+rs.getInt("id"));
												}while(rs.next());
												if(!havecontent){
													sb.append(",\"conclusion\":0");
													sb.append(",\"comment_conclusion\":\"").append("\"");
													sb.append(",\"iduserconclusion\":0");
												}
										}else{
												sb.append(",\"comment_id\":0");
												sb.append(",\"comment_content\":\"").append("\"");
												sb.append(",\"conclusion\":0");;
												sb.append(",\"comment_conclusion\":\"").append("\"");
												sb.append(",\"idusercomment\":0");
												sb.append(",\"iduserconclusion\":0");
										}
										if(idgroup==0){
											// Only the newest reason is kept; its `idcomment` is
											// written as a quoted string, or as an empty string
											// when there is none.
											rs = Excecute.query("SELECT idcomment from comment_reason  where idword="+idword+" and idpage=2 ORDER BY datetime DESC",stmt,epcon);
										}else{
											rs = Excecute.query("SELECT idcomment from comment_reason where idgroup="+idgroup+" and idpage=2 ORDER BY datetime DESC",stmt,epcon);
										}							
										if (rs != null && rs.next()) {
													sb.append(",\"comment_reason\":\"").append(rs.getString("idcomment")).append("\"");
															
										}else{
													sb.append(",\"comment_reason\":\"").append("\"");
										}
										sb.append("}");
										// `urls` already ends in `default/`, so the document id
										// follows it directly.
										url = new URL(urls+fcrid);
										conn = (HttpURLConnection)url.openConnection();
										conn.setDoOutput(true);
										conn.setRequestMethod("POST");
										conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
										System.out.println(url);
										System.out.println(sb.toString());
										os = conn.getOutputStream();
										os.write(sb.toString().getBytes("UTF-8"));
										os.flush();
										 
											// Reading the response stream completes the POST. An
											// error status throws `IOException` out of the method,
											// and the remaining `abt` rows are not posted.
											br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
												
											System.out.println("Output from Server .... \n");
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
	
	  
	  
	/**
	 * Deletes every indexed document whose `idh` and `unitno` match, using a query-string query:
	 * for example, idh 5 and unitno 3 give the query `idh:5 AND unitno:3`. It returns true once
	 * the response is read. Any exception, including a URL built from an empty base, is caught and
	 * returns false.
	 */
	public boolean deletebyidhunit(int idh,int unitno,Statement stmt,Connection epcon) throws SELVAVIAException, SQLException, MalformedURLException, ProtocolException, IOException{
	
		  ResultSet rs = null;
		  
		  HttpURLConnection conn = null;
	      OutputStream os = null;
	      BufferedReader br = null;
		  String output = null;
		  URL url = null;
		  try{
		  // `set` with three arguments returns the bare base URL, so the delete path is appended
		  // straight after it.
		  String urls = set(stmt,rs,epcon);
		  String del = "{\"query\": { \"query_string\" : {\"query\": \"idh:"+idh+" AND unitno:"+unitno+"\"}}}";
		  url = new URL(urls+"_delete_by_query");
		  conn = (HttpURLConnection)url.openConnection();
		  conn.setDoOutput(true);
		  conn.setRequestMethod("POST");
		  conn.setRequestProperty("Content-Type","application/json");
		  os = conn.getOutputStream();
		  os.write(del.getBytes());
		  os.flush();
		  br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
		  System.out.println("Output from Server .... \n");
		  while ((output = br.readLine()) != null) {
				System.out.println(output);
		  }
		  
		  return true;
		  }catch(Exception ex){
			  
	           return false;
	      }
		}
	
	/**
	 * Re-indexes every `abt` row of one `idh` and `unitno`, taking `ebt` straight from `abt`
	 * rather than from the saved-word record. It returns true when no rows match and when all rows
	 * were posted. Any exception is printed and returns false, and rows posted before the failure
	 * stay indexed.
	 */
	public boolean putRecordSubmit(int idh,int unitno,Statement stmt,Connection epcon) throws IOException, SELVAVIAException, SQLException, UnsupportedEncodingException, MalformedURLException{
		
		  StringBuilder sb = null;
		  HttpURLConnection conn = null;
		  OutputStream os = null;
		  BufferedReader br = null;
		  String output = null;
		  URL url = null;

		  int idword = 0;
		  boolean returnvalue = false;
		  int idgroup = 0;
		  String fcrid = "";
		  String tmp = "";
		  ResultSet rs= null;
		  ResultSet rs1= null;
		  
		  String urls = "";
		  
		  String textcode = "";
		  Map<String,Integer> btcontentdetail = null;
		  Map<String,Integer> btcattextcode = null;
		  Map<String,Integer> btleveldetail = null;
		  Map<Integer,String> btcontent = null;
		  Map<Integer,String> btcat = null;
		  Map<Integer,String> btlevel = null;
		  String idseries 	= "";
		  String idbasetext 			= "";
		  String idsutta 				= "";
		  String idsection = "";
		  String seriesname 		= "";
		  String basetextname 				= "";
		  String suttaname 			= "";
		  String sectionname = "";

		  try{
			  
			  btcontentdetail = new HashMap<String,Integer>();
			  btcattextcode = new HashMap<String,Integer>();
			  btcat = new HashMap<Integer,String>();
			  btleveldetail = new HashMap<String,Integer>();
			  btlevel = new HashMap<Integer,String>();
			  btcontent = new HashMap<Integer,String>();
			  
			  // The six maps are created just above because `mapbt` only adds to the maps it is
			  // given.
			  mapbt(epcon,btcontentdetail,btcattextcode,btleveldetail,rs,stmt,btcontent,btcat,btlevel);
			
		  		
			  
			  sb = new StringBuilder();
			  urls = set(stmt,rs,epcon);
			
			  rs1 = Excecute.query("select * from abt where idh="+idh+" and unitno="+unitno,stmt,epcon);
			  if (rs1 != null) {
					if (rs1.next()) {
						
						// Here the textcode is read once through a join and trimmed. If no header
						// row exists, it stays empty, and the first `substring(0,2)` throws, which
						// ends the method with false.
						rs = Excecute.query("SELECT basetext.fcedition FROM header INNER JOIN basetext ON header.idbasetext = basetext.id WHERE header.idh ="+idh, stmt, epcon);
					
						if (rs != null) {
							if (rs.next()) {
								
								textcode = rs.getString("fcedition").trim();
							
							}
						}
						
						// All rows share this `idh`, so the section, sutta, basetext and series
						// values are read once. Without a joined row they stay empty strings.
						rs = Excecute.query("SELECT header.idh, header.idbasetext, basetext.fcname AS basetextname,header.idsutta,sutta.fcname AS suttaname,header.idseries,series.fcname AS seriesname,header.idsection, [section].fcname AS sectionname FROM header INNER JOIN basetext ON header.idbasetext = basetext.id INNER JOIN sutta ON header.idsutta = sutta.id INNER JOIN series ON header.idseries = series.id INNER JOIN [section] ON header.idsection = [section].id WHERE header.idh ="+idh, stmt, epcon);
						if (rs != null) {
							if (rs.next()) {
								
									
									idseries = rs.getString("idseries");
									idbasetext = rs.getString("idbasetext");
									idsutta = rs.getString("idsutta");
									idsection = rs.getString("idsection");
									seriesname = rs.getString("seriesname");
									basetextname = rs.getString("basetextname");
									suttaname = rs.getString("suttaname");
									sectionname = rs.getString("sectionname");
								
							}
						}
						
						
						// Each `abt` row becomes one document. The `idword` and `idgroup` read
						// here choose the footnote, comment and reason queries below, by `idgroup`
						// when it is nonzero and otherwise by `idword`.
						do{
							idh = idword = rs1.getInt("idword");
							idgroup = rs1.getInt("idgroup");
						  	fcrid = rs1.getString("fcrid");
							sb.setLength(0);	    
						  
						  
						  sb.append("{\"textcode\":\"").append(textcode).append("\"");
						  
						  // Numeric columns are appended as returned by `getString`, without
						  // quotes, so they must hold numbers for the document to be valid JSON.
						  sb.append(",\"idh\":").append(rs1.getString("idh"));
						  sb.append(",\"idword\":").append(rs1.getString("idword"));
						  sb.append(",\"idgroup\":").append(rs1.getString("idgroup"));
						  sb.append(",\"fcrid\":\"").append(rs1.getString("fcrid").trim()).append("\"");
						  
						  sb.append(",\"fcgroupid\":\"").append(rs1.getString("fcgroupid").trim()).append("\"");
						  sb.append(",\"unitno\":").append(rs1.getString("unitno"));
						  sb.append(",\"lineno\":").append(rs1.getString("lineno"));						  
						  // `content` and `ebt` are escaped through `jsonString`; a null column
						  // becomes the quoted text `"null"`.
						  sb.append(",\"content\":").append(jsonString(rs1.getString("content")));
						  sb.append(",\"ebt\":").append(jsonString(rs1.getString("ebt")));
						  
						  sb.append(",\"fnseq\":").append(rs1.getString("fnseq"));
						  sb.append(",\"idbasetext_content_detail\":\"").append(btcontentdetail.get(textcode.substring(0,2))).append("\"");
						  sb.append(",\"basetext_content_detail\":\"").append(textcode.substring(0,2)).append("\"");
						  sb.append(",\"basetext_content\":\"").append(btcontent.get(btcontentdetail.get(textcode.substring(0,2)))).append("\"");
						  
						  sb.append(",\"idbasetext_category_textcode\":\"").append(btcattextcode.get(textcode)).append("\"");
						  sb.append(",\"basetext_category\":\"").append(btcat.get(btcattextcode.get(textcode))).append("\"");
						  
						  sb.append(",\"idbasetext_level\":\"").append(btleveldetail.get(textcode.substring(1,2))).append("\"");						  
						  sb.append(",\"basetext_level_detail\":\"").append(textcode.substring(1,2)).append("\"");						  
						  sb.append(",\"basetext_level\":\"").append(btlevel.get(btleveldetail.get(textcode.substring(1,2)))).append("\"");
						  
						  sb.append(",\"idsection\":\"").append(idsection).append("\"");
						  sb.append(",\"sectionname\":\"").append(sectionname).append("\"");
						  sb.append(",\"idsutta\":\"").append(idsutta).append("\"");
						  sb.append(",\"suttaname\":\"").append(suttaname).append("\"");
						  sb.append(",\"idbasetext\":\"").append(idbasetext).append("\"");
						  sb.append(",\"basetextname\":\"").append(basetextname).append("\"");
						  sb.append(",\"idseries\":\"").append(idseries).append("\"");
						  sb.append(",\"seriesname\":\"").append(seriesname).append("\"");				    
						  if(idgroup==0){
								// Same footnote, comment and reason steps as in `setNewElastic`:
								// the newest footnote as Base64, the newest comment, the newest
								// concluding comment and the newest reason id.
								rs = Excecute.query("SELECT footnote from footnote where idword="+idword+" and status=1 and idpage=2 ORDER BY date_time DESC",stmt,epcon);
							}else{
								rs = Excecute.query("SELECT footnote from footnote where idgroup="+idgroup+" and status=1 and idpage=2 ORDER BY date_time DESC",stmt,epcon);
							}							
						  if (rs != null && rs.next()) {
									tmp = DatatypeConverter.printBase64Binary(rs.getString("footnote").getBytes("UTF-8"));
									sb.append(",\"footnote\":\"").append(tmp).append("\"");												
						  }else{
									sb.append(",\"footnote\":\"").append("\"");
						  }
							if(idgroup==0){
								rs = Excecute.query("SELECT id,iduser, comment,conclusion from comment_content  where idword="+idword+" and idpage=2 ORDER BY comment_date DESC",stmt,epcon);
							}else{
								rs = Excecute.query("SELECT id,iduser, comment,conclusion from comment_content where idgroup="+idgroup+" and idpage=2 ORDER BY comment_date DESC",stmt,epcon);
							}							
							if (rs != null && rs.next()) {
									
									
									
									sb.append(",\"comment_id\":").append(rs.getString("id"));
									sb.append(",\"comment_content\":").append(jsonString(rs.getString("comment")));
									sb.append(",\"idusercomment\":").append(rs.getString("iduser"));
									System.out.println(" Loop 1 :"+rs.getInt("id"));
									boolean havecontent = false;
									// Rewinds to the newest comment for the conclusion scan. This
									// needs a scrollable ResultSet, and a `SQLException` thrown
									// here is caught below and returns false.
									rs.first();
									do{
										
										if(rs.getInt("conclusion")==1){
											sb.append(",\"conclusion\":1");
											sb.append(",\"comment_conclusion\":").append(jsonString(rs.getString("comment")));
											sb.append(",\"iduserconclusion\":").append(rs.getString("iduser"));
											havecontent = true;
											break;
										}
										
									}while(rs.next());
									if(!havecontent){
										sb.append(",\"conclusion\":0");
										sb.append(",\"comment_conclusion\":\"").append("\"");
										sb.append(",\"iduserconclusion\":0");
									}
							}else{
									sb.append(",\"comment_id\":0");
									sb.append(",\"comment_content\":\"").append("\"");
									sb.append(",\"conclusion\":0");;
									sb.append(",\"comment_conclusion\":\"").append("\"");
									sb.append(",\"idusercomment\":0");
									sb.append(",\"iduserconclusion\":0");
							}
							if(idgroup==0){
								rs = Excecute.query("SELECT idcomment from comment_reason  where idword="+idword+" and idpage=2 ORDER BY datetime DESC",stmt,epcon);
							}else{
								rs = Excecute.query("SELECT idcomment from comment_reason where idgroup="+idgroup+" and idpage=2 ORDER BY datetime DESC",stmt,epcon);
							}							
							if (rs != null && rs.next()) {
										sb.append(",\"comment_reason\":\"").append(rs.getString("idcomment")).append("\"");
												
							}else{
										sb.append(",\"comment_reason\":\"").append("\"");
							}
							sb.append("}");
							
							
							// The bare base URL from `set` needs `default/` before the document
							// id.
							url = new URL(urls+"default/"+fcrid);
							conn = (HttpURLConnection)url.openConnection();
							conn.setDoOutput(true);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
							System.out.println(url);
							System.out.println(sb.toString());
							os = conn.getOutputStream();
							os.write(sb.toString().getBytes("UTF-8"));
							os.flush();
							 
								br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
									
								System.out.println("Output from Server .... \n");
								while ((output = br.readLine()) != null) {
										System.out.println(output);
								}
						}while (rs1.next());
						
				}
			  }
			  
		  returnvalue = true;
		  return returnvalue;
	      }catch(Exception e ){
	          e.printStackTrace();
	          return false;
		  
	      }
		  finally{
			  	  
			  // Runs after either return and only clears local variables, so it does not change
			  // the value already returned.
			  rs1 =null;
			  rs = null;
			  fcrid = null;
			  sb = null;
			  conn=null;
			  os = null;
			  br = null;
			  output = null;
			  
		  }
		    
		  }
	
}
