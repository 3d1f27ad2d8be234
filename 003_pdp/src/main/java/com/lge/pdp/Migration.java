/*
 * Reads a batch of page XML files listed in a text file, walks each one with a StAX event reader,
 * and turns every Datum inside the selected components into flat rows that are upserted into
 * MIG_PDP_EXTRACT over JDBC. main does all the parsing with local variables that carry state from
 * one event to the next: the current component, group, replication order, datum type and
 * accumulated value. Each finished Datum becomes a PdpExtract in a per-page list. After a page is
 * parsed, insertHistoryDB records a status for it in MIG_PDP_EXTRACT_STATUS and insertDB writes
 * the list as one batch. The whole file range is repeated once per configured locale, and both
 * prepared statements are created once and reused for every page.
 */
package com.lge.pdp;

import com.lge.pdp.model.PdpExtract;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

public class Migration {
    /**
     * Expects args[0] to be the path of a properties file and args[1] a one-based batch number.
     * The properties supply dbArea, db.<dbArea>.url/id/pw, locale and components as
     * comma-separated lists, fileList and count. Any exception not caught per page, including a
     * missing argument or an unparsable number, lands in the outer catch, which prints the stack
     * trace and ends the run.
     */
    public static void main(String[] args) {
        try {
            Connection conn = null;
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(args[0])) {
                props.load(in);
            }

            String dbArea = props.getProperty("dbArea");
            System.out.println("DB 접속 : " + dbArea);
            // The value of dbArea picks which set of db.* keys is used, so several databases can
            // be described in one properties file.
            String url = props.getProperty("db." + dbArea + ".url");
            conn = DriverManager.getConnection(url,props.getProperty("db."+dbArea+".id"),props.getProperty("db."+dbArea+".pw"));

            String locales = props.getProperty("locale");
            String[] components = props.getProperty("components").split(",");
            // Only datums inside a component whose extracted display name equals one of these
            // entries exactly become rows. Entries come straight from split, so spaces around
            // commas stay part of a name.
            LinkedList<String> incComp = new LinkedList<String>(Arrays.asList(components));
            ArrayList<PdpExtract> pdpList = null;
            PdpExtract migPdp = null;

            //start, end 지정
            int startCount = Integer.parseInt(args[1]);
            int count = Integer.parseInt(props.getProperty("count"));
            int endCount = startCount * count;

            SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long start = System.currentTimeMillis();
            System.out.println("======================== upload START ========================");
            System.out.println("시작시간 :: " + dateFormat.format(start));
            System.out.println(start);
            System.out.println("======================== upload START ========================");

            String pageName = "";
            // Converts the batch number into a zero-based start index. The special case for 1
            // yields the same 0 that (1-1)*count would.
            startCount = ((startCount == 1) ? 0 : ((startCount-1) * count));
            PreparedStatement pstmt = null, pstmt2 = null;
            // Thirteen placeholders: nine for the inserted columns and four values repeated for
            // the update clause, bound in that order by insertDB. creation_date and modify_date
            // come from the database clock.
            String insertPdpSql = "INSERT INTO MIG_PDP_EXTRACT(page, comp, attr, val, comp_order, repli_order, locale, type, creation_date,seq) VALUES(?, ?, ?, ?, ?, ?, ?, ?, SYSDATE(),?) ON DUPLICATE KEY UPDATE comp=?, val=?, locale=?, type=?, modify_date=SYSDATE();";
            pstmt = conn.prepareStatement(insertPdpSql);

            // Six placeholders: page, status and locale for the insert, then the same three again
            // for the update clause.
            String insertHistorySql = "INSERT INTO MIG_PDP_EXTRACT_STATUS(page,status,locale,creation_date) VALUES(?,?,?,SYSDATE()) ON DUPLICATE KEY UPDATE page=?,status=?,locale=?,modify_date=SYSDATE();";
            pstmt2 = conn.prepareStatement(insertHistorySql);
            // Every locale reprocesses the same file range. The locale only tags the rows and the
            // status entry, so each page is parsed once per locale.
            for (String locale : locales.split(",")) {
                List<String> line = Files.readAllLines(Paths.get(props.getProperty("fileList")));

                // Clamps the end to the list length. endCount is not reset per locale, so the
                // clamp carries over, which gives the same range because the same list file is
                // read each time.
                if (endCount > line.size()) {
                    endCount = line.size();
                }
                System.out.println("START ::: " + startCount);
                System.out.println("END ::: " + endCount );
                //Parsing current
                for (int c = startCount; c < endCount; c++) {
                    //Parsing
                    Path pdp = null;
                    try {
                        pdp = Paths.get(line.get(c));
                        pdpList = new ArrayList<PdpExtract>();
                        // Strips every ".page" occurrence from the file name, e.g. "home.page"
                        // becomes "home", and the result keys all rows and the status entry.
                        pageName = StringUtils.replace(pdp.toFile().getName(), ".page", "");
                        System.out.println("--------------------------------------------------------------" + pageName + "------------------------------START-----------------------------------");
                        FileInputStream fis = new FileInputStream(pdp.toString());
                        XMLInputFactory xmlInFact = XMLInputFactory.newInstance();
                        // Turning off external entity support keeps the reader from resolving
                        // entities that point outside the file.
                        xmlInFact.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                        XMLEventReader reader = xmlInFact.createXMLEventReader(fis);
                        XMLEvent event = null;
                        // Captures the shortest text between the first "(" and the next ")" of the
                        // event after DisplayName, e.g. "Banner (Hero)" gives "Hero". Without
                        // parentheses componentName keeps its previous value, which is empty after
                        // a Component end.
                        Pattern pattern = Pattern.compile("(?<=[(])(.+?)(?=[)])");
                        Matcher matcher = null;
                        // component is a "Y"/"N" flag for being inside a Component element. The
                        // remaining strings hold the current group and datum plus the values being
                        // collected for that datum.
                        String component = "N", componentName = "", groupId = "", datumId = "", repliId = "";
                        int repliOrder = 1;
                        String type = "", val = "", path = "", desc = "", check = "", date = "", label = "", attr = "", ro = "" ;
                        Boolean select = false; //셀렉트 타입의 value 체크
                        XMLEvent image = null, box=null;

                        // Counts DisplayName elements across the whole page and is not reset at a
                        // Component end, so it is the component's position in the page and part of
                        // every seq.
                        int compIndex = 0;
                        //XML Parsing
                        while(reader.hasNext()) {
                            //pdpExtract Object
                            migPdp = new PdpExtract();

                            event = reader.nextEvent();
                            if(event.isStartElement()){
                                if(event.asStartElement().getName().toString().equals("Component")){
                                    component = "Y";
                                }
                            }else if (event.isEndElement()){
                                // Leaving a component resets replication numbering and the name,
                                // so the next component starts at order 1. groupId and compIndex
                                // are left as they are.
                                if(event.asEndElement().getName().toString().equals("Component")){
                                    component = "N";
                                    repliOrder = 1;
                                    repliId = "";
                                    componentName = "";
                                }
                            }
                            //Component Parsing
                            if(component.equals("Y") && !event.toString().trim().equals("")){//key, attribute 파싱
                                if(event.isStartElement()){
                                    if(event.asStartElement().getName().equals(new QName("DisplayName"))){
                                        // Pulls the DisplayName's next event directly, so that
                                        // event is consumed and never passes through the loop's
                                        // own handling.
                                        matcher = pattern.matcher(reader.nextEvent().toString());
                                        if (matcher.find()){
                                            componentName = matcher.group(1);
                                        }
                                        // Incremented even when no parenthesised name is found, so
                                        // component positions stay aligned with DisplayName
                                        // elements.
                                        compIndex++;
                                        System.out.println(compIndex + "번째 :: " + componentName);
                                    }
                                    if(event.asStartElement().getName().equals(new QName("Group"))){
                                        // getAttributeByName returns null when the ID attribute is
                                        // absent, so a Group without ID throws and ends the run.
                                        groupId = event.asStartElement().getAttributeByName(new QName("ID")).getValue();
                                        if(event.asStartElement().getAttributeByName(new QName("Replicatable")) != null){
                                            // A Replicatable group's ID is cut from its first
                                            // digit onward and then loses a trailing hyphen, so
                                            // all instances share one base, e.g. "slide-2" becomes
                                            // "slide" and "item3x" becomes "item".
                                            groupId = RegExUtils.replaceAll(RegExUtils.replaceAll(event.asStartElement().getAttributeByName(new QName("ID")).getValue(), "\\d.*", ""), "-$", "");
                                            // A replicatable group with a different base from the
                                            // previous one restarts numbering. The same base keeps
                                            // the count built up by the Group end handler below.
                                            if(!repliId.equals("") && !repliId.equals(groupId)){
                                                repliOrder = 1;
                                            }
                                            repliId = groupId;
                                        } else {
                                            // A non-replicatable group always resets numbering, so
                                            // its datums get order 1.
                                            repliOrder = 1;
                                            repliId = "";
                                        }
                                    }
                                    if(event.asStartElement().getName().equals(new QName("Datum"))){
                                        // Name and Type are required here. Label is optional and
                                        // otherwise keeps the empty value set when the previous
                                        // datum ended.
                                        datumId = event.asStartElement().getAttributeByName(new QName("Name")).getValue();
                                        if(event.asStartElement().getAttributeByName(new QName("Label")) != null){
                                            label = event.asStartElement().getAttributeByName(new QName("Label")).getValue();
                                        }
                                        type = event.asStartElement().getAttributeByName(new QName("Type")).getValue();
                                    }
                                }else{ //DATA
                                    if(event.isEndElement()){
                                        if(event.asEndElement().getName().equals(new QName("Group"))){
                                            // Closing an instance of the current replicatable
                                            // group advances the order, so three consecutive
                                            // "slide-N" groups give their datums orders 1, 2 and
                                            // 3.
                                            if(!repliId.equals("") && repliId.equals(groupId)){
                                                repliOrder++;
                                            }
                                            // Clearing groupId means a datum after the group gets
                                            // order "1" and no group prefix in its attr.
                                            groupId = "";
                                        }
                                        if(event.asEndElement().getName().equals(new QName("Datum"))){
                                            // Both branches of the path check and both branches of
                                            // the description check build the same kind of row.
                                            // Each included Image datum therefore yields one
                                            // "_path" row and one "_alt" row, with an empty value
                                            // when Path or Description carried no text.
                                            if(type.equals("Image")){
                                                if(incComp.contains(componentName)) {
                                                    if(!path.equals("")){
                                                        migPdp = new PdpExtract();
                                                        //db insert
                                                        migPdp.setPage(pageName);
                                                        migPdp.setCompOrder(compIndex + "");
                                                        migPdp.setComp(componentName);
                                                        // Datums outside any group always get order "1".
                                                        // Inside a group the current repliOrder is used.
                                                        ro = (groupId.equals("") ? "1" : repliOrder + "");
                                                        migPdp.setRepliOrder(ro);
                                                        migPdp.setType(type);
                                                        migPdp.setLocale(locale);
                                                        migPdp.setVal(path);
                                                        // For group "slide" and datum "img" this gives
                                                        // "slide/img_path". With no group it is just
                                                        // "img_path".
                                                        attr = groupId + (groupId.equals("") ? "" : "/") + datumId + "_path";
                                                        migPdp.setAttr(attr);
                                                        // For page "home", attr "slide/img_path", compIndex
                                                        // 2 and order "3", seq is "home_slide/img_path_2_3".
                                                        migPdp.setSeq(pageName + "_" + attr + "_" + compIndex + "_" + ro);
                                                        pdpList.add(migPdp);
                                                    } else {//empty path
                                                        migPdp = new PdpExtract();
                                                        //db insert
                                                        migPdp.setPage(pageName);
                                                        migPdp.setCompOrder(compIndex + "");
                                                        migPdp.setComp(componentName);
                                                        ro = (groupId.equals("") ? "1" : repliOrder + "");
                                                        migPdp.setRepliOrder(ro);
                                                        migPdp.setType(type);
                                                        migPdp.setLocale(locale);
                                                        migPdp.setVal(path);
                                                        attr = groupId + (groupId.equals("") ? "" : "/") + datumId + "_path";
                                                        migPdp.setAttr(attr);
                                                        migPdp.setSeq(pageName +"_" + attr + "_" + compIndex + "_" + ro);
                                                        pdpList.add(migPdp);
                                                    }

                                                    if(!desc.equals("")){
                                                        migPdp = new PdpExtract();
                                                        //db insert
                                                        migPdp.setPage(pageName);
                                                        migPdp.setCompOrder(compIndex + "");
                                                        migPdp.setComp(componentName);
                                                        ro = (groupId.equals("") ? "1" : repliOrder + "");
                                                        migPdp.setRepliOrder(ro);
                                                        migPdp.setType(type);
                                                        migPdp.setLocale(locale);
                                                        migPdp.setVal(desc);
                                                        attr = groupId + (groupId.equals("") ? "" : "/") + datumId + "_alt";
                                                        migPdp.setAttr(attr);
                                                        migPdp.setSeq(pageName + "_" + attr + "_" + compIndex + "_" + ro);
                                                        pdpList.add(migPdp);
                                                    } else {//alt
                                                        migPdp = new PdpExtract();
                                                        //db insert
                                                        migPdp.setPage(pageName);
                                                        migPdp.setCompOrder(compIndex + "");
                                                        migPdp.setComp(componentName);
                                                        ro = (groupId.equals("") ? "1" : repliOrder + "");
                                                        migPdp.setRepliOrder(ro);
                                                        migPdp.setType(type);
                                                        migPdp.setLocale(locale);
                                                        migPdp.setVal(desc);
                                                        attr = groupId + (groupId.equals("") ? "" : "/") + datumId + "_alt";
                                                        migPdp.setAttr(attr);
                                                        migPdp.setSeq(pageName + "_" + attr + "_" + compIndex + "_" + ro);
                                                        pdpList.add(migPdp);
                                                    }
                                                }
                                            } else {
                                                if(incComp.contains(componentName)) {
                                                    migPdp = new PdpExtract();
                                                    // The value depends on the datum type. Text-like
                                                    // types take the accumulated val, choice types take
                                                    // the comma-joined selections in check, and Date
                                                    // takes the formatted date. Any other type leaves
                                                    // the value unset.
                                                    if (type.equals("String")) {
                                                        migPdp.setVal(val);
                                                    } else if (type.equals("File")) {
                                                        migPdp.setVal(val);
                                                    } else if (type.equals("Textarea")) {
                                                        migPdp.setVal(val);
                                                    } else if (type.equals("CheckboxGroup") || type.equals("RadioGroup") || type.equals("SelectSingle")) {
                                                        migPdp.setVal(check);
                                                    } else if (type.equals("Date")) {
                                                        migPdp.setVal(date);
                                                    }  else if (type.equals("DCR")){
                                                        migPdp.setVal(val);
                                                    }
                                                    //db insert
                                                    migPdp.setPage(pageName);
                                                    migPdp.setCompOrder(compIndex + "");
                                                    migPdp.setComp(componentName);
                                                    ro = (groupId.equals("") ? "1" : repliOrder + "");
                                                    migPdp.setRepliOrder(ro);
                                                    // Non-image rows use the plain datum name, e.g.
                                                    // "slide/title", with no suffix.
                                                    attr = groupId + (groupId.equals("") ? "" : "/") + datumId;
                                                    migPdp.setAttr(attr);
                                                    migPdp.setSeq(pageName + "_" + attr + "_" + compIndex + "_" + ro);
                                                    migPdp.setType(type);
                                                    migPdp.setLocale(locale);
                                                    pdpList.add(migPdp);
                                                }
                                            }

                                            // Clearing the per-datum state at the end of a Datum
                                            // keeps one datum's text, selections, date or image
                                            // path and description from leaking into the next.
                                            datumId = "";
                                            type = "";
                                            val = "";
                                            check = "";
                                            date = "";
                                            label = "";
                                            path = "";
                                            desc = "";
                                        }

                                    }else{
                                        // Non-element events inside a text-like datum are
                                        // appended, so text that arrives in several events is
                                        // joined into one value.
                                        if(type.equals("String")){
                                            val += event.toString();
                                        }else if(type.equals("File")){
                                            val += event.toString();
                                        }else if(type.equals("Textarea")){
                                            val += event.toString();
                                        }else if(type.equals("DCR")){
                                            val += event.toString();
                                        }
                                    }
                                }

                                //이미지 타입 처리
                                if(type.equals("Image")){
                                    if(event.isStartElement()){
                                        if(event.asStartElement().getName().equals(new QName("Path"))){
                                            image = reader.nextEvent();
                                            if(image.isCharacters()){
                                                path = image.toString();
                                            } else {
                                                path = "";
                                            }
                                        } else if(event.asStartElement().getName().equals(new QName("Description"))){
                                            image = reader.nextEvent();
                                            if(image.isCharacters()){
                                                desc = image.toString();
                                            } else {
                                                desc = "";
                                            }
                                        }
                                    }
                                } else if (type.equals("CheckboxGroup") || type.equals("RadioGroup") || type.equals("SelectSingle")){
                                    if(event.isStartElement()){
                                        if(event.asStartElement().getName().equals(new QName("Option"))){
                                            // select is true only between the start and end of an
                                            // Option marked Selected="true", so only that option's
                                            // Value is collected.
                                            if(event.asStartElement().getAttributeByName(new QName("Selected")) != null && event.asStartElement().getAttributeByName(new QName("Selected")).getValue().equals("true")){
                                                select = true;
                                            }
                                        }
                                    } else if(event.isEndElement()){
                                        if(event.asEndElement().getName().equals(new QName("Option"))){
                                            select = false;
                                        }
                                    }
                                    if(select){
                                        if(event.isStartElement()) {
                                            if (event.asStartElement().getName().equals(new QName("Value"))) {
                                                box = reader.nextEvent();
                                                if (box.isCharacters()) {
                                                    // Selected values are comma-joined in document
                                                    // order, e.g. options A (selected), B and C
                                                    // (selected) give "A,C".
                                                    check += (check.equals("") ? box.toString() : "," + box.toString());
                                                }
                                            }
                                        }
                                    }
                                } else if (type.equals("Date")) {
                                    if(event.isStartElement()){
                                        if(event.asStartElement().getName().equals(new QName("Date"))){
                                            // All six attributes must be present or getValue
                                            // throws on null and ends the run. Month and day are
                                            // left-padded, so "7" becomes "07".
                                            String ap = event.asStartElement().getAttributeByName(new QName("AMPM")).getValue();
                                            String year = event.asStartElement().getAttributeByName(new QName("Year")).getValue();
                                            String month = (event.asStartElement().getAttributeByName(new QName("Month")).getValue().length() == 1 ? "0" + event.asStartElement().getAttributeByName(new QName("Month")).getValue() : event.asStartElement().getAttributeByName(new QName("Month")).getValue());
                                            String day = (event.asStartElement().getAttributeByName(new QName("Day")).getValue().length() == 1 ? "0" + event.asStartElement().getAttributeByName(new QName("Day")).getValue() : event.asStartElement().getAttributeByName(new QName("Day")).getValue());

                                            String hour = event.asStartElement().getAttributeByName(new QName("Hour")).getValue();
                                            String min = event.asStartElement().getAttributeByName(new QName("Minute")).getValue();

                                            // AMPM is turned into 24-hour time: the hour modulo 12,
                                            // plus 12 for PM (12 AM is 00, 12 PM is 12), zero-padded
                                            // to two digits like month and day above.
                                            hour = (Integer.parseInt(hour) % 12 + (ap.equals("PM") ? 12 : 0)) + "";
                                            hour = (hour.length() == 1 ? "0" + hour : hour );

                                            // Seconds are always ":00.000" with a fixed "+05:30"
                                            // suffix. Minute is used as given, so Hour "3" PM with
                                            // Minute "05" gives "T15:05:00.000+05:30".
                                            date = year + "-" + month + "-" + day + "T" + hour + ":" + min + ":00.000+05:30";
                                        }
                                    }
                                }
                            }
                        }//XMLParsing
                        reader.close();
                        fis.close();

                        // Status "Y" is written before the rows when any were collected. "E" means
                        // the page parsed but yielded no rows, for example when no component
                        // matched the configured names.
                        if(pdpList.size() != 0) {
                            System.out.println(c + "번째 ::: size ::: " + pdpList.size());
                            insertHistoryDB(pstmt2, pageName, "Y", locale);
                            insertDB(pstmt, pdpList);
                            for(PdpExtract pdpItem : pdpList){
                                pdpItem.printString();
                            }
                        } else {
                            System.out.println("size ::: " + pdpList.size());
                            System.out.println("데이터없음");
                            insertHistoryDB(pstmt2, pageName, "E", locale);
                        }
                        System.out.println("--------------------------------------------------------------" + pageName + "------------------------------END-----------------------------------");
                    } catch (FileNotFoundException e) {
                        System.out.println("파일없음 :: ");
                        System.out.println("--------------------------------------------------------------" + pageName + "------------------------------END-----------------------------------");
                        insertHistoryDB(pstmt2, pageName, "N",locale);
                    }
                }//end for
            }//end for

            // The statements are closed before the connection they belong to.
            if(conn != null && !conn.isClosed()) {
                if(pstmt != null && !pstmt.isClosed())
                    pstmt.close();
                if(pstmt2 != null && !pstmt2.isClosed())
                    pstmt2.close();
                conn.close();
            }
            // Heap figures in bytes from the JVM runtime, printed before the timing summary.
            System.out.println("Total Memory : " + Runtime.getRuntime().totalMemory());
            System.out.println("Free Memory : " + Runtime.getRuntime().freeMemory());
            System.out.println("Max Memory : " + Runtime.getRuntime().maxMemory());

            long end = System.currentTimeMillis();
            System.out.println("======================== upload END ========================");
            System.out.println(end);
            System.out.println("시작시간 :: " + dateFormat.format(start) + " , 종료시간 :: " + dateFormat.format(end));
            System.out.println("수행시간 :: " + (end - start) + " ms");
            System.out.println("======================== upload END ========================");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a non-empty list, because the first element's page is read for logging; main only
     * calls this when the size is not zero. Each row binds the 13 parameters of insertPdpSql and
     * joins one batch that runs once per page. An SQLException is printed and the method returns
     * normally, so main moves on to the next page.
     */
    public static void insertDB(PreparedStatement pstmt, ArrayList<PdpExtract> pdpList) {
        System.out.println(pdpList.get(0).getPage() + " DB 시작 !");
        try {
            for (PdpExtract pdp : pdpList) {
                pstmt.setString(1 ,pdp.getPage());
                pstmt.setString(2 ,pdp.getComp());
                pstmt.setString(3 ,pdp.getAttr());
                pstmt.setString(4 ,pdp.getVal());
                pstmt.setString(5 ,pdp.getCompOrder());
                pstmt.setString(6 ,pdp.getRepliOrder());
                pstmt.setString(7 ,pdp.getLocale());
                pstmt.setString(8 ,pdp.getType());
                pstmt.setString(9 ,pdp.getSeq());
                // Parameters 10 to 13 feed the update clause, so an existing row gets the new
                // component, value, locale and type.
                pstmt.setString(10,pdp.getComp());
                pstmt.setString(11,pdp.getVal());
                pstmt.setString(12,pdp.getLocale());
                pstmt.setString(13,pdp.getType());
                pstmt.addBatch();
                pstmt.clearParameters();
            }
            pstmt.executeBatch();
            // Clearing after execution leaves the shared statement empty for the next page's
            // batch.
            pstmt.clearBatch();
        }catch(SQLException e){
            e.printStackTrace();
        }
        System.out.println(pdpList.get(0).getPage() + " DB 끝 !");
    }

    /**
     * Binds the same page, status and locale to both the insert and update halves and executes at
     * once, without batching. An SQLException is printed and swallowed, so a failed status write
     * does not stop the page's row insert.
     */
    public static void insertHistoryDB(PreparedStatement pstmt, String pageName,String status, String locale){
        try {
            pstmt.setString(1,pageName);
            pstmt.setString(2,status);
            pstmt.setString(3,locale);
            pstmt.setString(4,pageName);
            pstmt.setString(5,status);
            pstmt.setString(6,locale);
            pstmt.execute();
        }catch (SQLException e){
            e.printStackTrace();
        }

    }
}
