/*
 * Android helpers for unit conversion, a cached screen size, status and satisfaction labels,
 * checks on setting ids, and XML pull parsing. parseMessageXml and parseXmlByTag flatten elements
 * into string maps. readFastReplyToList builds a flat list of ConsultGroup objects, and
 * readFastReplyTree builds a ConsultTypeGroup tree keyed on element depth. Each parser walks
 * events until END_DOCUMENT, logs or prints failures, and returns what it built before the
 * failure.
 */
package cn.xiaoneng.util2;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import cn.xiaoneng.consult.ConsultGroup;
import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.consult.LabelResponse;

public class XmlUtil {

	/**
	 * Shared by every caller. It is filled by the first getScreenSize call and not refreshed while
	 * either value is non-zero.
	 */
	private static int[] screenSize = new int[2];
	
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds the result. For example, 10 dp at density 2.75
		// gives 27.5 + 0.5, which truncates to 28.
		return (int) (0.5F + dp
				* context.getResources().getDisplayMetrics().density);
	}	

	/**
	 * Maps 20, 10 and 30 to their status labels, and any other value to "".
	 */
	public static String getStatusText(int status) {

		return ((status == 20) ? "跟进中"
				: ((status == 10) ? "未解决" : ((status == 30) ? "已解决" : "")));

	}

	public static Map parseMessageXml(String text) {
		
		// Every '&' is escaped so that bare ampersands do not stop the parser. An existing "&amp;"
		// therefore becomes "&amp;amp;".
		text = text.replace("&", "&amp;");
		
		// Collects the attributes of msg elements plus the text of msg, msgtype and evaluate
		// elements. A later element or attribute with the same key overwrites an earlier one.
		Map map = new HashMap();

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		// Android's default charset is UTF-8, which matches the encoding given to setInput.
		ByteArrayInputStream stream = new ByteArrayInputStream(text.getBytes());
		
		Logger.debug("server7=");
		
		int eventType = 0;
		try {
			parser.setInput(stream, "utf-8"); 
			eventType = parser.getEventType();
		} catch (Exception e) {
			Logger.error("Exception pullFromXMLToMap eventType1:"
					+ e.toString());
		}

		// If setInput failed, eventType stays 0, which is START_DOCUMENT, so the loop still calls
		// next(). If that call throws, the loop ends.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				if ("msg".equals(parser.getName())) {

					try {

						
						// Attribute names share the map with the element names msg, msgtype and
						// evaluate.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							map.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						// A type attribute of 5 skips reading the text. A missing or non-numeric
						// type makes parseInt throw, which is logged, and the attributes already
						// copied stay in the map.
						if (Integer.parseInt(((String) map.get("type"))) != 5) {
							// nextText accepts text-only content and leaves the parser on msg's
							// end tag. If msg has child elements it throws, and the error is
							// logged.
							map.put(parser.getName(), parser.nextText());
						}

					} catch (Exception e) {

						Logger.error("Exception pullFromXMLToMap msg:"
								+ e.toString());

					}
				}
				if ("msgtype".equals(parser.getName())) {

					try {

						map.put(parser.getName(), parser.nextText());

					} catch (Exception e) {

						Logger.error("Exception pullFromXMLToMap msgtype:"
								+ e.toString());

					}
				}

				if ("evaluate".equals(parser.getName())) {

					try {

						map.put(parser.getName(), parser.nextText());

					} catch (Exception e) {

						Logger.error("Exception pullFromXMLToMap evaluate:"
								+ e.toString());

					}
				}

				break;

			case XmlPullParser.END_TAG:

				break;
			}

			try {
				eventType = parser.next(); // 进入下一个元素并触发相应事件
			} catch (Exception e) {
				Logger.error("Exception pullFromXMLToMap eventType2:"
						+ e.toString());
				// The parser does not move past an error, so reading stops with what was read.
				break;
			}
		}

		return map;
	}

	/**
	 * A non-blank xmlstring takes precedence over the stream. The result maps each element other
	 * than tag to its text, so tag "r" with "<r><a>1</a><b>2</b></r>" gives {a=1, b=2}. It returns
	 * null for a blank tag or when there is no input.
	 */
	public static Map parseXmlByTag(String tag, String xmlstring, InputStream in) {

		if (tag == null || tag.trim().length() == 0) {
			return null;
		}

		if (xmlstring != null && xmlstring.trim().length() != 0) {
			in = new ByteArrayInputStream(xmlstring.getBytes());
		}

		if (in == null) {
			return null;
		}

		Map map = new HashMap();
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		Logger.debug("server7=");
		int eventType = 0;// 激发事件类型
		try {
			parser.setInput(in, "utf-8"); // 设置输入流数据,并设置编码类型
			eventType = parser.getEventType();
		} catch (Exception e) {
			Logger.warn("Exception pullFromXMLToMap:", e.toString());
		}

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				if (!tag.equals(parser.getName())) {
					try {
						// An element with child elements makes nextText throw. The error is logged
						// and that element is left out.
						map.put(parser.getName(), new String(parser.nextText()));
					} catch (Exception e) {
						Logger.warn("Exception pullFromXMLToMap:", e.toString());
					}
				}
				break;

			case XmlPullParser.END_TAG:

				break;
			}

			try {
				eventType = parser.next(); // 进入下一个元素并触发相应事件
			} catch (Exception e) {
				Logger.warn("Exception pullFromXMLToMap:", e.toString());
				// The parser does not move past an error, so reading stops with what was read.
				break;
			}
		}

		return map;
	}

	/**
	 * The context must be an Activity or the cast throws. The returned array is the cache itself,
	 * so a caller that writes to it changes later results.
	 */
	public static int[] getScreenSize(Context context) {
		if (screenSize[0] == 0 && screenSize[1] == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			screenSize[0] = metrics.widthPixels;
			screenSize[1] = metrics.heightPixels;
		}
		return screenSize;
	}


	public static int pxToDp(Context context, float px) {
		// Rounds the same way as dpToPx. For example, 28 px at density 2.75 is about 10.18, and
		// adding 0.5 gives 10.
		return (int) (0.5F + px
				/ context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Maps 5 down to 1 to satisfaction labels, and any other value to "".
	 */
	public static String getSatisfactionText(int level) {

		return ((level == 5) ? "非常满意"
				: ((level == 4) ? "满意"
						: ((level == 3) ? "一般"
								: ((level == 2) ? "不满意"
										: ((level == 1) ? "非常不满意" : "")))));

	}

	public static boolean containsIsmeId(final String settingid) {
		if (settingid == null) {
			return false;
		} else {
			if (settingid.contains("_ISME9754_")) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean isT2dId(final String settingid) {
		if (settingid == null) {
			return false;
		} else {
			if (settingid.contains("_ISME9754_T2D_")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * True only for ids that contain "_ISME9754_" but not "_ISME9754_T2D_". For example,
	 * "a_ISME9754_x" gives true and "a_ISME9754_T2D_x" gives false.
	 */
	public static boolean isIsmeNotT2d(final String settingid) {
		if (settingid == null) {
			return false;
		} else {
			final boolean isisme = settingid.contains("_ISME9754_");
			final boolean ist2d = settingid.contains("_ISME9754_T2D_");

			if (isisme && !ist2d) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Keeps the text before the second underscore, so "kf_1000_ISME9754_x" gives "kf_1000". With
	 * fewer than two underscores, indexOf returns -1 and substring throws. The error is logged and
	 * the method returns null.
	 */
	public static String getSiteIdFromSettingId(final String settingid) {

		try{
			if (settingid == null || settingid.trim().length() == 0) {
				return null;
			}
			String siteid = null;

			String str = settingid.substring(0, settingid.indexOf("_"));
			str += "_"
					+ settingid.substring(settingid.indexOf("_") + 1,
							settingid.indexOf("_",
									settingid.indexOf("_") + 1));

			siteid = str;

			return siteid;
		}catch(Exception e){
			Logger.error("Exception getSiteidFromSettingid:" + e.toString());
		}
		return null;
	}

	/**
	 * Turns quick-reply XML into ConsultGroup objects, each holding the labels that follow its group
	 * start tag.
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
                
                    if(!topNodeOfXml.equals(tagName)) {
                        if ("group".equalsIgnoreCase(tagName)) {
                            
                            // Each group start tag replaces cGroup, and labels that come before
                            // any group are ignored.
                            cGroup = new ConsultGroup();
                            cGroup.setGroupID(parser.getAttributeValue(null, "id"));
                            cGroup.setGroupName(parser.getAttributeValue(null, "name"));
                            
                        } else if (cGroup!=null && "label".equalsIgnoreCase(tagName)) {
                            if(labels==null){
                                labels = new ArrayList<LabelResponse>();
                            }
                            LabelResponse label = new LabelResponse();
                            label.setLabelId(parser.getAttributeValue(null, "id"));
                            // nextText consumes the label's end tag, so the END_TAG branch below
                            // sees only group and outer end tags.
                            label.setResponse(parser.nextText());
                            labels.add(label);
                            
                            cGroup.setItems(labels);
                            // The key is the label count as a string, rewritten for each label, so
                            // it ends as the group's total. For example, two labels give "2".
                            cGroup.setKey(String.valueOf(labels.size()));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                        // A group is added when its end tag arrives, but only if it received
                        // labels. A group without labels is never listed.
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
        // After a parse error the groups added so far are still returned.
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
        // Returns null for null or empty input.
        if(null==conlist||conlist.isEmpty()){
            return null;
        }

        // Builds one row per ConsultTypeGroup element, holding its child groups first and then its
        // labels. Elements of other types are skipped.
        ArrayList<List> merged = new ArrayList<List>();
        for (int i = 0; i < conlist.size(); i++) {
            Object obj = conlist.get(i);
            if (obj instanceof ConsultTypeGroup) {
                ConsultTypeGroup ctg = (ConsultTypeGroup) obj;

                ArrayList<ConsultTypeGroup> subI = ctg.getGroups();
                ArrayList<ConsultLabel> subJ = ctg.getSubGroups();

                // One group with both lists null discards every row built so far and makes the
                // result null.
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

                merged.add(sub);
            }
        }

        return merged;
	}
    
    /**
     * Builds a tree from nested group and label elements. getDepth is 1 for the top node, so each
     * depth-2 group becomes a root in the returned list. A deeper group hangs under its enclosing
     * group, and a label goes into the subGroups of its enclosing group. The method returns null
     * for a null stream or a blank node name, and it closes the stream.
     */
    public static ArrayList readFastReplyTree(InputStream bodyToXml, String topNodeOfXml) {
        if(bodyToXml==null||topNodeOfXml==null||"".equals(topNodeOfXml)){
            return null;
        }
        
        XmlPullParser parser = Xml.newPullParser();

        ArrayList<ConsultTypeGroup> fastReplyList = new ArrayList<ConsultTypeGroup>(); //结果集
        
        // Depth of the last start tag handled. It is reset to -1 after a label and at every end
        // tag.
        int levelmax = -1;
        
        // The open groups from the current depth-2 root down, one per depth, so index 0 is the root
        // itself and index d - 2 the open group at depth d.
        ArrayList<ConsultTypeGroup> cachegroup = new ArrayList<ConsultTypeGroup>();
        ConsultTypeGroup rootGroup = null; // 二级group.
        ConsultTypeGroup curcurrg = null;   // 当前group.
        
        try {
        parser.setInput(bodyToXml, "UTF-8");
        int eventType = parser.getEventType();
          
          while (eventType != XmlPullParser.END_DOCUMENT) {
              switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    
                    int curlevel = parser.getDepth();
                    
                    if( curlevel==2 && curcurrg!=null){
                        //进入新的二级节点时重置当前group和二级group.
                        curcurrg = null;
                        rootGroup = null;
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
                                // Records the element depth, so a root has level 2.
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
                                        rootGroup = tempg;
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
                                // Labels also keep their element depth, starting at 3 under a
                                // root.
                                tempg.setLevel(curlevel);
                                
                                // 填充.
                                existg.add(tempg);
                                curcurrg.setSubGroups(existg);
                                
                                // nextText consumed this label's end tag, so the END_TAG branch
                                // never resets levelmax for it. The reset is done here instead.
                                levelmax = -1;
                            }
                        }

                    }
                    
                    // rootGroup is the new group when the depth-2 element is a group, and null
                    // otherwise.
                    if(curlevel==2 ){
                        fastReplyList.add(rootGroup);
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
          // After a parse error, the roots added so far are returned.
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
