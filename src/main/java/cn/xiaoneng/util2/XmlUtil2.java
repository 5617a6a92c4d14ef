package cn.xiaoneng.util2;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import cn.xiaoneng.consult.ConsultGroup;
import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.consult.LabelResponse;

/**
 * Turns quick-reply XML into ConsultGroup objects, each holding the labels that follow its group
 * start tag.
 */
public class XmlUtil2 {
	/**
	 * Returns null when the stream or top node name is null or the name is empty. Otherwise it
	 * returns a list, which can be empty, and the stream is closed before returning.
	 */
	public static ArrayList readFastReplyToList(InputStream bodyToXml, String topNodeOfXml) {
        Logger.log("XmlUtil # readFastReplyToList # inputStream: " + bodyToXml + "; topNodeOfXml: " + topNodeOfXml);
        if(bodyToXml==null||topNodeOfXml==null||"".equals(topNodeOfXml)){
            return null;
        }
        
      XmlPullParser parser = Xml.newPullParser();
      
      ConsultGroup cGroup = null;
      ArrayList<ConsultGroup> fastReplyList = new ArrayList<ConsultGroup>();
      ArrayList<LabelResponse> labels = null;
      try {
        parser.setInput(bodyToXml, "UTF-8");
        int eventType = parser.getEventType();
          
          while (eventType != XmlPullParser.END_DOCUMENT) {
              switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                
                    // The top node must match exactly, while "group" and "label" are matched
                    // ignoring case.
                    if(!topNodeOfXml.equals(tagName)) {
                        if ("group".equalsIgnoreCase(tagName)) {
                            
                            cGroup = new ConsultGroup();
                            cGroup.setGroupID(parser.getAttributeValue(null, "id"));
                            cGroup.setGroupName(parser.getAttributeValue(null, "name"));
                            
                        } else if (cGroup!=null && "label".equalsIgnoreCase(tagName)) {
                            // Labels are only taken once a group has been opened. The list is
                            // created on the first label after the previous group was added.
                            if(labels==null){
                                labels = new ArrayList<LabelResponse>();
                            }
                            LabelResponse type = new LabelResponse();
                            type.setLabelId(parser.getAttributeValue(null, "id"));
                            // nextText leaves the parser on the label's end tag, so the loop's
                            // next() skips it and the END_TAG branch never sees label ends.
                            type.setResponse(parser.nextText().toString());
                            labels.add(type);
                            
                            // Items and key are rewritten after every label, so the key ends as
                            // the label count, e.g. "3" after three labels.
                            cGroup.setItems(labels);
                            cGroup.setKey(String.valueOf(labels.size()));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                        // The first end tag reached with pending labels adds the group once and
                        // resets the list, so the next group starts fresh. A group with no labels
                        // is never added.
                        if(labels!=null){
                            fastReplyList.add(cGroup);
                            labels = null;
                        }
                    break;    
                default:
                        break;
              }
              eventType = parser.next();
          }
      } catch (Exception e) {
        // A parse error stops reading, and groups added before it stay in the result.
        e.printStackTrace();
      } finally {
          if (null != bodyToXml) {
              try {
                bodyToXml.close();
              } catch (Exception e) {
                e.printStackTrace();
              }
          }
      }
      
      return fastReplyList;
    }											

	// 功能描述：扁平化组关联。
    public static ArrayList mergeGroupChildren(ArrayList conlist) {
        // Returns null for null or empty input. Elements that are not ConsultTypeGroup are
        // skipped.
        if(null==conlist||conlist.isEmpty()){
            return null;
        }

        // One inner list per ConsultTypeGroup, in input order, holding its child groups first and
        // then its labels.
        ArrayList<List> oo = new ArrayList<List>();
        ArrayList<LabelResponse> tempList = new ArrayList<LabelResponse>();
        for (int i = 0; i < conlist.size(); i++) {
            Object obj = conlist.get(i);
            if (obj instanceof ConsultTypeGroup) {
                ConsultTypeGroup ctg = (ConsultTypeGroup) obj;

                ArrayList<ConsultTypeGroup> subI = ctg.getGroups();
                ArrayList<ConsultLabel> subJ = ctg.getSubGroups();

                // A group with neither child list aborts the whole merge with null, dropping lists
                // already built.
                if (subI == null && subJ == null) {
                    return null;
                }

                ArrayList<Object> sub;
                sub = new ArrayList<Object>();
                if (subI != null && !subI.isEmpty()) {
                    for (ConsultTypeGroup ctgi : subI) {
                        sub.add(ctgi);
                    }
                }

                if (subJ != null && !subJ.isEmpty()) {
                    for (ConsultLabel conjs : subJ) {
                        sub.add(conjs);
                    }
                }

                oo.add(sub);
            }
        }

        return oo;
	}
    
    /**
     * Builds a tree keyed on parser depth: depth-2 groups are roots, and deeper groups and labels
     * are attached to groups created under the current root. Returns null on a null stream or a
     * null or empty top node name.
     */
    public static ArrayList readFastReplyTree(InputStream bodyToXml, String topNodeOfXml) {
        if(bodyToXml==null||topNodeOfXml==null||"".equals(topNodeOfXml)){
            return null;
        }
        
        XmlPullParser parser = Xml.newPullParser();

        ArrayList<ConsultTypeGroup> fastReplyList = new ArrayList<ConsultTypeGroup>(); //结果集
        
        // Deepest start depth seen since the last end tag or label. Resetting it to -1 lets the
        // next start tag pass the check below.
        int levelmax = -1;
        
        // The open groups from the current depth-2 root down, one per depth, so index 0 is the root
        // itself and index d - 2 the open group at depth d.
        ArrayList<ConsultTypeGroup> cachegroup = new ArrayList<ConsultTypeGroup>();
        ConsultTypeGroup emptycurrg = null; // 二级group.
        ConsultTypeGroup curcurrg = null;   // 当前group.
        
        try {
        parser.setInput(bodyToXml, "UTF-8");
        int eventType = parser.getEventType();
          
          while (eventType != XmlPullParser.END_DOCUMENT) {
              switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    
                    // On a START_TAG the depth counts this element, so the top node is depth 1 and
                    // its children are depth 2.
                    int curlevel = parser.getDepth();
                    
                    if( curlevel==2 && curcurrg!=null){
                        //进入新的二级节点时重置当前group和二级group.
                        curcurrg = null;
                        emptycurrg = null;
                    }
                    
                    // 清理已遍历二级节点下的子集数据.
                    if(curlevel==2 && !cachegroup.isEmpty()){
                        cachegroup.clear();
                    }

                    if(curlevel>=levelmax){
                        
                        levelmax = curlevel;
                        
                        if(!tagName.equalsIgnoreCase(topNodeOfXml)) {
                            if ("group".equalsIgnoreCase(tagName)) {
                                
                                // A group at depth d attaches to the open group at depth d - 1,
                                // index d - 3, e.g. a depth-3 group to the root.
                                if(curlevel>=3 && !cachegroup.isEmpty() ){
                                    int index = curlevel - 3;
                                    curcurrg = cachegroup.get(index);
                                }
                                                        
                                ConsultTypeGroup tempg = new ConsultTypeGroup();
                                tempg.setGroupID(parser.getAttributeValue(null, "id"));
                                tempg.setGroupName(parser.getAttributeValue(null, "name"));
                                tempg.setLevel(parser.getDepth());

                                // 初始化叶子数据.
                                tempg.setGroups(new ArrayList<ConsultTypeGroup>());
                                tempg.setSubGroups(new ArrayList<ConsultLabel>());

                                if (tempg != null) {

                                    //其子集
                                    if(curlevel>2){
                                        // Needs curcurrg to hold the parent found above.
                                        ArrayList<ConsultTypeGroup> existg = curcurrg.getGroups();
                                        existg.add(tempg);
                                        curcurrg.setGroups(existg);
                                    }

                                    // 二级节点重置二级group.
                                    if(curlevel==2){
                                        emptycurrg = tempg;
                                    }

                                    // Groups from this depth down are closed, so they leave the
                                    // chain before this one takes their place.
                                    cachegroup.subList(curlevel - 2, cachegroup.size()).clear();
                                    cachegroup.add(tempg);

                                    curcurrg = tempg;
                                }

                            }  else if ("label".equalsIgnoreCase(tagName)) {

                                // A depth-3 label goes to cachegroup[0], the root. A depth-4 label
                                // goes to cachegroup[1], the open depth-3 group it sits in.
                                if(curlevel>=3&& !cachegroup.isEmpty() ){
                                    int index = curlevel - 3;
                                    curcurrg = cachegroup.get(index);
                                }

                                ArrayList<ConsultLabel> existg = curcurrg.getSubGroups();
                                ConsultLabel tempg = new ConsultLabel();
                                tempg.setLabelId(parser.getAttributeValue(null, "id"));
                                tempg.setConsult(parser.nextText());
                                tempg.setLevel(curlevel);
                                
                                // 填充.
                                existg.add(tempg);
                                curcurrg.setSubGroups(existg);
                                
                                // Reset here because nextText already consumed this label's end
                                // tag, so the END_TAG branch will not run for it.
                                levelmax = -1;
                            }
                        }

                    }
                    
                    // The root is appended at its own start tag and then filled in place as its
                    // descendants are parsed.
                    if(curlevel==2 ){
                        fastReplyList.add(emptycurrg);
                    }
                    
                    break;
                case XmlPullParser.END_TAG:
                    
                    levelmax = -1;
                    
                    break;    
                default:
                        break;
              }
              eventType = parser.next();
          }
        } catch (Exception e) {
          // A parse error ends reading, and roots already added stay in the result.
          e.printStackTrace();
        } finally {
            if (null != bodyToXml) {
                try {
                    bodyToXml.close();
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }
        }
        
        return fastReplyList;
    }
}
