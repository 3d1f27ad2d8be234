/*
 * Copies product gallery image records into the migration table mig_pdp_gallary, one locale at a
 * time. A properties file named by the first argument supplies the database settings, the locales
 * and an optional model filter. For each locale, every row of mkt_model_gallery is loaded into
 * memory. Its model id is resolved to a SKU through mig_sku_mapping. Each of its four image
 * addresses has embedded md/bd ids swapped for SKUs and unsafe characters replaced with
 * underscores. The rows are then sent as one upsert batch over a single shared connection.
 */
package com.lge.pdp;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RegExUtils;

/**
 * 갤러리 상품변환 작업
 */

public class Gallary{

    /**
     * The first argument must be the path of a properties file. If it is absent or unreadable, the
     * exception is caught by the outer handler, which prints it and ends the run.
     */
    public static void main(String[] args) {

        Properties prop = new Properties();
        Connection conn = null;

        try{
            try(FileInputStream in = new FileInputStream(args[0])){
                prop.load(in);
            }
            
            // jdbc connection
            
            String dbArea = prop.getProperty("dbArea");
            
            // Finds ids embedded in image addresses: the letters md or bd in either case, followed
            // by exactly eight digits. For example, "/img/MD12345678_01.jpg" yields the match
            // "MD12345678".
            Pattern pt = Pattern.compile("[bB][dD]\\d{8}|[mM][dD]\\d{8}");
            Matcher matcher = null;
            
            PreparedStatement mm_pstmt = null;
            // Parameters 1 to 12 fill the insert columns in order. Parameters 13 to 22 repeat
            // every column except model_id and rep_order_no for the duplicate-key update, so an
            // existing row keeps those two values and has the rest overwritten.
            String insertSql = "INSERT INTO mig_pdp_gallary(locale_code, model_id, rep_order_no, sku,small_image_addr,r_small_image_addr,large_image_addr,r_large_image_addr,"
                             + "zoom_image_addr,r_zoom_image_addr,zoom_mobile_image_addr,r_zoom_mobile_image_addr) VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE "
                             + "locale_code=?, sku=?,small_image_addr=?,r_small_image_addr=?,large_image_addr=?,r_large_image_addr=?,"
                             + "zoom_image_addr=?,r_zoom_image_addr=?,zoom_mobile_image_addr=?,r_zoom_mobile_image_addr=?;";
            PreparedStatement insPstmt = null;
            
            // The value of dbArea selects which group of keys to use. For example, dbArea=dev
            // reads db.dev.url, db.dev.id and db.dev.pw.
            String url = prop.getProperty("db."+dbArea+".url");
            conn = DriverManager.getConnection(url,prop.getProperty("db."+dbArea+".id")
                                                            ,prop.getProperty("db."+dbArea+".pw"));
            insPstmt = conn.prepareStatement(insertSql);
            
            // With modelListUse=Y, the file named by modelList is read with one model id per line,
            // and the query is limited to those ids. Any other value, or no value, takes every
            // gallery row of the locale.
            if(prop.getProperty("modelListUse")!=null && prop.getProperty("modelListUse").equals("Y")){
                // modStr gathers the quoted ids only for the console output. modParams gathers one
                // placeholder per id, so three lines give "(?,?,?)".
                String modStr="(";
                String modParams="(";
                List<String> modList = Files.readAllLines(Paths.get(prop.getProperty("modelList")));
                for(String model:modList){
                    if(modStr.equals("(")){
                        modStr += "'"+model+"'";
                        modParams += "?";
                    }else{
                        modStr += ","+"'"+model+"'";
                        modParams += ",?";
                    }
                }
                modStr+=")";
                modParams+=")";
                System.out.println(modStr);
                mm_pstmt = conn.prepareStatement("select * from mkt_model_gallery where locale_code = ? and model_id in "+modParams+" ;");
                // model ids follow the locale parameter
                for(int i = 0; i < modList.size(); i++){
                    mm_pstmt.setString(i + 2, modList.get(i));
                }
            }else{
                // Without a model list, the locale is this statement's only parameter.
                mm_pstmt = conn.prepareStatement("select * from mkt_model_gallery where locale_code = ? ;"); 
            }
            
            
            
            PreparedStatement md_pstmt = null;
            PreparedStatement bd_pstmt = null;
            ResultSet rs = null;
            
            // Locales are split on commas without trimming. Each one is upper-cased before it is
            // bound, so "us,uk" queries US and then UK.
            String[] localeList = prop.getProperty("locale").split(",");

            ArrayList<Map<String,String>> dataList = null;

            String md = "";
            String sku="";
            String fName="";
            String path="";
            
            
            for(String l : localeList){
                dataList = new ArrayList<Map<String,String>>();
                // Both lookups are prepared again for every locale and closed at the end of its
                // loop. They differ only in the column they match: model_id for md ids and
                // original_model_id for bd ids. Dots in the returned SKU become underscores, and
                // the lower-cased input is compared against LOWER() of the column.
                md_pstmt = conn.prepareStatement("select replace(sku,'.','_') from mig_sku_mapping where sku is not null and LOWER(model_id)=? and locale =?;");
                bd_pstmt = conn.prepareStatement("select replace(sku,'.','_') from mig_sku_mapping where sku is not null and LOWER(original_model_id)=? and locale = ?;");
                md_pstmt.setString(2, l.toUpperCase());
                bd_pstmt.setString(2, l.toUpperCase());

                // Only the locale parameter is rebound each pass. Any model-list parameters bound
                // earlier stay in place for every locale.
                mm_pstmt.setString(1, l.toUpperCase());
                rs = mm_pstmt.executeQuery();
             
                ResultSetMetaData rsmd = rs.getMetaData();
                
                
                // Each row is copied into a map keyed by column label, with every value read as a
                // string. The whole locale is held in memory before any lookup runs.
                while (rs.next()) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    for (int i = 0; i < rsmd.getColumnCount(); i++) {
                        row.put(rsmd.getColumnLabel(i+1), rs.getString(i+1));
                    }
                    dataList.add(row);
                }

                
                int cnt = 0;
                System.out.println("Locale :: " +l);
                System.out.println("gallary 총 개수 :: " +dataList.size());
                System.out.println("============================== START =========================");
                for(Map<String,String> data : dataList){

                    // The SKU is derived from the row's model id. If several mapping rows match,
                    // the last one read wins. If none match, the model id itself is used as the
                    // SKU.
                    md = data.get("model_id");
                    md_pstmt.setString(1, md.toLowerCase());
                    rs = md_pstmt.executeQuery();
                    
                    sku="";
                    while(rs.next()){
                        sku=rs.getString(1);
                    }
                    
                    if(sku.equals(""))
                        sku=md;
                    
                    System.out.println(cnt++ +"번째");
                    System.out.println("md :: "+md);
                    System.out.println("sku :: "+sku);

                    // The locale and SKU are bound here, before md and sku are reused inside the
                    // image loops below, so those loops cannot change what is written for them.
                    insPstmt.setString(1, data.get("locale_code"));
                    insPstmt.setString(13, data.get("locale_code"));
                    insPstmt.setString(2, md);
                    insPstmt.setString(3, data.get("rep_order_no"));
                    insPstmt.setString(4, sku);
                    insPstmt.setString(14, sku);
                    
                    // The original address is bound to the plain column and its update slot. The
                    // rewritten form goes to the r_ column after the steps below.
                    String small = data.get("small_image_addr");
                    insPstmt.setString(5, small);
                    insPstmt.setString(15, small);
                    if(small != null && !small.equals("")){
                        matcher = pt.matcher(small);
                        // Each embedded id is looked up on its own, and sku is reset first so a
                        // SKU found for an earlier match is not reused. When the lookup finds
                        // nothing, that id stays unchanged in the address.
                        while(matcher.find()) {
                            sku="";
                            md = matcher.group();
                            
                            // An id containing "md" is looked up by model_id. Any other match,
                            // which starts with bd, is looked up by original_model_id.
                            if(md.toLowerCase().indexOf("md")>-1){
                                md_pstmt.setString(1, md.toLowerCase());
                                rs = md_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }else{
                                bd_pstmt.setString(1, md.toLowerCase());
                                rs = bd_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }
                            
                            if(!sku.equals("")){
                                // The matched id is used as a regex. It holds only letters and
                                // digits, so every literal occurrence is replaced. With SKU
                                // "AB_1", "/img/MD12345678_01.jpg" becomes "/img/AB_1_01.jpg".
                                small=RegExUtils.replaceAll(small, md, sku);
                            }
                         }
                        
                        // Sanitizing runs only when the address contains a slash. The directory
                        // part and the file name use different character sets: the directory also
                        // replaces dots, spaces, tabs, ^, ; and +, so that the extension dot in
                        // the file name survives. For example, "/a b/x.y/p #1.jpg" becomes
                        // "/a_b/x_y/" + "p _1.jpg".
                        if(small.lastIndexOf("/")+1>0){
                            fName = small.substring(small.lastIndexOf("/")+1, small.length());
                            path = small.substring(0,small.lastIndexOf("/")+1);
                            small=RegExUtils.replaceAll(path, "[\\\\%#{}^;+:*?.|&\\t\\[\\] ]", "_")+RegExUtils.replaceAll(fName, "[*/:\\[\\]\\\\|#%{}?&]", "_");
                        }
                    }
                    insPstmt.setString(6, small);
                    insPstmt.setString(16, small);

                    // The large address goes through the same id replacement and sanitizing, bound
                    // to parameters 7, 8, 17 and 18.
                    String large = data.get("large_image_addr");
                    insPstmt.setString(7, large);
                    insPstmt.setString(17, large);
                    if(large != null && !large.equals("")){
                        matcher = pt.matcher(large);
                        while(matcher.find()) {
                            sku="";
                            md = matcher.group();
                            
                            if(md.toLowerCase().indexOf("md")>-1){
                                md_pstmt.setString(1, md.toLowerCase());
                                rs = md_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }else{
                                bd_pstmt.setString(1, md.toLowerCase());
                                rs = bd_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }
                            
                            if(!sku.equals("")){
                                large=RegExUtils.replaceAll(large, md, sku);
                            }
                         }
                        
                        if(large.lastIndexOf("/")+1>0){
                            fName = large.substring(large.lastIndexOf("/")+1, large.length());
                            path = large.substring(0,large.lastIndexOf("/")+1);
                            large=RegExUtils.replaceAll(path, "[\\\\%#{}^;+:*?.|&\\t\\[\\] ]", "_")+RegExUtils.replaceAll(fName, "[*/:\\[\\]\\\\|#%{}?&]", "_");
                        }
                    }
                    insPstmt.setString(8, large);
                    insPstmt.setString(18, large);

                    // The zoom address uses the same steps, bound to parameters 9, 10, 19 and 20.
                    String zoom = data.get("zoom_image_addr");
                    insPstmt.setString(9, zoom);
                    insPstmt.setString(19, zoom);
                    if(zoom != null && !zoom.equals("")){
                        matcher = pt.matcher(zoom);
                        while(matcher.find()) {
                            sku="";
                            md = matcher.group();
                            
                            if(md.toLowerCase().indexOf("md")>-1){
                                md_pstmt.setString(1, md.toLowerCase());
                                rs = md_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }else{
                                bd_pstmt.setString(1, md.toLowerCase());
                                rs = bd_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }
                            
                            if(!sku.equals("")){
                                zoom=RegExUtils.replaceAll(zoom, md, sku);
                            }
                         }
                        
                        if(zoom.lastIndexOf("/")+1>0){
                            fName = zoom.substring(zoom.lastIndexOf("/")+1, zoom.length());
                            path = zoom.substring(0,zoom.lastIndexOf("/")+1);
                            zoom=RegExUtils.replaceAll(path, "[\\\\%#{}^;+:*?.|&\\t\\[\\] ]", "_")+RegExUtils.replaceAll(fName, "[*/:\\[\\]\\\\|#%{}?&]", "_");
                        }
                    }
                    insPstmt.setString(10, zoom);
                    insPstmt.setString(20, zoom);

                    // The mobile zoom address uses the same steps, bound to parameters 11, 12, 21
                    // and 22.
                    String zoom_m = data.get("zoom_mobile_image_addr");
                    insPstmt.setString(11, zoom_m);
                    insPstmt.setString(21, zoom_m);
                    if(zoom_m != null && !zoom_m.equals("")){
                        matcher = pt.matcher(zoom_m);
                        while(matcher.find()) {
                            sku="";
                            md = matcher.group();
                            
                            if(md.toLowerCase().indexOf("md")>-1){
                                md_pstmt.setString(1, md.toLowerCase());
                                rs = md_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }else{
                                bd_pstmt.setString(1, md.toLowerCase());
                                rs = bd_pstmt.executeQuery();
                                
                                while(rs.next()){
                                    sku=rs.getString(1);
                                }
                            }
                            
                            if(!sku.equals("")){
                                zoom_m=RegExUtils.replaceAll(zoom_m, md, sku);
                            }
                         }
                        if(zoom_m.lastIndexOf("/")+1>0){
                            fName = zoom_m.substring(zoom_m.lastIndexOf("/")+1, zoom_m.length());
                            path = zoom_m.substring(0,zoom_m.lastIndexOf("/")+1);
                            zoom_m=RegExUtils.replaceAll(path, "[\\\\%#{}^;+:*?.|&\\t\\[\\] ]", "_")+RegExUtils.replaceAll(fName, "[*/:\\[\\]\\\\|#%{}?&]", "_");
                        }
                    }
                    insPstmt.setString(12, zoom_m);
                    insPstmt.setString(22, zoom_m);

                    
                    System.out.println("small :: "+small);
                    System.out.println("large :: "+large);
                    System.out.println("zoom :: "+zoom);
                    System.out.println("zoom_m :: "+zoom_m);
                    
                    // After each row is queued, its parameters are cleared, so no value from this
                    // row carries into the next one.
                    insPstmt.addBatch();
                    insPstmt.clearParameters();

                }
                
                System.out.println("============================== DB START =========================");
                // One batch is executed per locale, after all of its rows are built. An empty
                // locale sends an empty batch, and clearBatch empties the statement before the
                // next locale starts.
                insPstmt.executeBatch();
                insPstmt.clearBatch();
                System.out.println("============================== DB END =========================");
                System.out.println("============================== END =========================");
                // This locale's lookups are closed before the next locale prepares its own.
                md_pstmt.close();
                bd_pstmt.close();
            }
            
            
            // Each statement is closed only if it still exists and is open. md_pstmt and bd_pstmt
            // refer to the ones prepared for the last locale, already closed in the loop.
            if(conn!=null && !conn.isClosed()){
                if(mm_pstmt!=null && !mm_pstmt.isClosed()){
                    mm_pstmt.close();
                }
                
                if(md_pstmt!=null && !md_pstmt.isClosed()){
                    md_pstmt.close();
                }
                
                if(bd_pstmt!=null && !bd_pstmt.isClosed()){
                    bd_pstmt.close();
                }
                
                if(insPstmt!=null && !insPstmt.isClosed()){
                    insPstmt.close();
                }

                conn.close();
            }
        }catch(Exception e){
            // Any failure stops the remaining locales. Batches already executed for earlier
            // locales were sent before the failure.
            e.printStackTrace();
        }finally{
            // On the error path too the connection is closed, and its statements with it.
            try{
                // When the normal path has already closed the connection, this second close has no
                // effect under JDBC.
                if(conn!=null) conn.close();
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
    }
}
