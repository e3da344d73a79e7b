/*
 * Parses a questionnaire XML string into a list of QuestionPage objects with a SAX handler. Load
 * builds a namespace-aware reader and turns off external entity loading. It then feeds the string
 * to a new handler instance whose callbacks fill the caller's list. startElement creates pages,
 * questions, options and row or column sub-items, characters appends title and script text to
 * whichever object is current, and endElement assigns Ids and expands table and multi-fill
 * questions when their element closes. The handler's fields carry this state between callbacks,
 * and each Load call uses a fresh instance.
 */
package com.example.datiba.paper;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.framework.log.LogTracer;
import com.example.datiba.tools.Tools;
import com.example.datiba.utils.SerUrlS;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LoadPaper extends DefaultHandler {

	private static final String TAG = LoadPaper.class.getSimpleName();

	/**
	 * 解析问卷xml，失败时返回null
	 */
	public static ArrayList<QuestionPage> Load(String xmlPaper,Context context) {
		// Any exception that reaches this catch, including a parse error midway or one thrown from
		// characters, sets the result to null, so callers get either a full list or null. Errors
		// inside startElement and endElement are caught there and do not end the parse.
		ArrayList<QuestionPage> questionPages=null;
		try {
			questionPages = new ArrayList<QuestionPage>();
			 //1.创建解析器工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 元素按localName匹配，只有名称空间感知的解析器才会给出localName
			factory.setNamespaceAware(true);
			//2.获取解析器对象
			SAXParser parser = factory.newSAXParser();
			//3.获取XMLReader对象
			XMLReader reader=parser.getXMLReader();
			// 禁止加载外部实体
			try {
				// If the reader rejects the first feature, the second is not attempted; the
				// SAXException is ignored and parsing still proceeds.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			//4.解析
			reader.setContentHandler(new LoadPaper(questionPages,context));
			reader.parse(new InputSource(new StringReader(xmlPaper)));
		}
		catch (Exception e) {
			questionPages = null;
			e.printStackTrace();
		}		
		return questionPages;
	}

	/**
	 * endElement hands this out and increments it as each question closes, so questions get 2000,
	 * 2001 and so on in the order of their closing tags.
	 */
	private int index = 2000;   //问题起始索引值(有index分配Id值)
	/**
	 * Only these attributes are copied from question elements, and from row and column elements
	 * that become sub-questions, into the map given to QuestionFactory.Create; any other attribute
	 * is dropped.
	 */
	private String[] propertys = new String[] { "type", "id", "ismust","israndom", "width","max",
			"min","validate","ismultirow" ,"img","issingleshow","title","istransverse"};
	/**
	 * Attribute names kept for option, table column and optionvalue elements.
	 */
	private String[] oPropertys = new String[] { "type", "title", "israndom", "isopenity", "index","text","value","lastlevel" };

	private ArrayList<QuestionPage> questionPages;
	private QuestionPage questionPage;
	private BaseQuestion question;
	private BaseQuestion rowcolumn;// 表格题行列,多项填空子项
	/**
	 * Shared while a table question is parsed, cloned into each row in endElement, then set to
	 * null when the question closes.
	 */
	private OptionList options;// 表格题列属性
	private Option option;
	private OptionValueList optionvalues;// 多项排序选项
	private OptionValue optionvalue;
	/**
	 * Row titles of a multi-fill (mt) question, combined with its column sub-questions when the
	 * question closes.
	 */
	private ArrayList<String> rows;
	private QuestionType qType = null;

	/**
	 * Set on every start tag and never cleared, so characters dispatches on the most recently
	 * opened element.
	 */
	private String nodeName = "";// 标签名称
	/**
	 * Decides where title and script text goes; endElement resets it to question after options,
	 * columns, rows or optionvalue close.
	 */
	private String currentNode = null;

	public String url = "http://m.survey.example/";

	private Context context;

	public LoadPaper(ArrayList<QuestionPage> questionPages,Context context) {
		this.questionPages = questionPages;
		this.context=context;
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		try {
			nodeName = localName;
			if (localName.equals("questions")) {
				questionPage = new QuestionPage();
				questionPages.add(questionPage);

			} else if (localName.equals("question")) {
				question = createQuestion(attributes);
				qType = question.Type;
				questionPage.add(question);
				currentNode = "question";

				// These types collect rows or columns as sub-questions, so each gets a fresh
				// sub-question list, column option list and row title list before its children
				// arrive.
				if (qType == QuestionType.mt || qType == QuestionType.table|| qType == QuestionType.sum || qType == QuestionType.ms|| qType == QuestionType.mutiopen ) {
					question.SubQuestion = new ArrayList<BaseQuestion>();
					options = new OptionList();
					rows = new ArrayList<String>();
				}
			} else if (localName.equals("options")) {
				// md questions also get an OptionValueList here, which their optionvalue children
				// are added to.
				question.Options = new OptionList();
				if(qType==QuestionType.md){//排序题题选项
					question.OptionValues=new OptionValueList();
				}
			} else if (localName.equals("option")) {
				option = createOption(attributes);
				question.Options.add(option);
				currentNode = "option";
			} else if (localName.equals("optionvalue")) {
				optionvalue = createOptionValue(attributes);
				question.OptionValues.add(optionvalue);
				currentNode = "optionvalue";

			} else if (localName.equals("row")) {
				currentNode = "row";
				// Table, sum and matrix-open rows become sub-questions built from the row's
				// attributes; multi-fill rows only record their title, because their sub-questions
				// come from columns.
				if (qType == QuestionType.table) {
					rowcolumn = createQuestion(attributes);
					question.SubQuestion.add(rowcolumn);
				} else if (qType == QuestionType.mt) {					
					rows.add(attributes.getValue("title"));
				}else if(qType==QuestionType.sum){
					rowcolumn=createQuestion(attributes);
					question.SubQuestion.add(rowcolumn);
				}else if(qType==QuestionType.mutiopen){//矩阵开放
					rowcolumn=createQuestion(attributes);
					question.SubQuestion.add(rowcolumn);
				}
			} else if (localName.equals("column")) {
				currentNode = "column";
				if (qType == QuestionType.table) {
					option = createOption(attributes);
					options.add(option);
					// Index is one-based: the first column added gets 1.
					option.Index = options.size();

				} else if (qType == QuestionType.mt) {// 多项填空
					rowcolumn = createQuestion(attributes);
					question.SubQuestion.add(rowcolumn);
				}
			}
		} catch (Exception ex) {
			LogTracer.printException(ex);
		}
	}

	/**
	 * Only attributes present on the element are put, which keeps null values out of the
	 * Hashtable, since Hashtable rejects them.
	 */
	private BaseQuestion createQuestion(Attributes attributes) {
		Hashtable<String, String> attr = new Hashtable<String, String>();
		for (int i = 0; i < propertys.length; i++) {
			if (attributes.getValue(propertys[i]) != null) {
				attr.put(propertys[i], attributes.getValue(propertys[i]));
			}
		}
		return QuestionFactory.Create(attr);
	}

	private Option createOption(Attributes attributes) {
		Hashtable<String, String> attr = new Hashtable<String, String>();
		for (int i = 0; i < oPropertys.length; i++) {
			if (attributes.getValue(oPropertys[i]) != null) {
				attr.put(oPropertys[i], attributes.getValue(oPropertys[i]));
			}
		}
		return new Option(attr);
	}

	private OptionValue createOptionValue(Attributes attributes) {
		Hashtable<String, String> attr = new Hashtable<String, String>();
		for (int i = 0; i < oPropertys.length; i++) {
			if (attributes.getValue(oPropertys[i]) != null) {
				attr.put(oPropertys[i], attributes.getValue(oPropertys[i]));
			}
		}
		return new OptionValue(attr);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		try {
			// Closing any of these containers routes text back to the question, so a following
			// title element sets the question title rather than the last option or row.
			if (localName.equals("options") || localName.equals("columns") || localName.equals("rows")|| localName.equals("optionvalue")) {
				currentNode = "question";
			} else if (localName.equals("rows") || localName.equals("columns")) {
				rowcolumn = null;
			} else if (localName.equals("column")) {
				// For multi-fill, a column whose sub-question has type ds receives a clone of the
				// question's options.
				if (question.Type == QuestionType.mt) {//问题类型  多项填空
					//获取多项填空的问题
					BaseQuestion tempQ = question.SubQuestion.get(question.SubQuestion.size() - 1);
					if (tempQ.Type == QuestionType.ds) {
						OptionList tempol = question.Options.clone();
						question.SubQuestion.get(question.SubQuestion.size() - 1).Options = tempol;
					}
				}
			}else if (localName.equals("question")) {
				
				//生成Id,设置题目索引Id
				question.Id = index++; 
				question.scriptClassify();
				if (qType == QuestionType.table) {// 表格填空
					for (int i = 0; i < question.SubQuestion.size(); i++) {
						// A sub-question's Id is the parent Id with the one-based row number
						// appended as digits, so parent 2005 and row 3 give 20053. Its QTag gains
						// the same number after an underscore.
						question.SubQuestion.get(i).Id = Integer.parseInt(""+ question.Id + (i + 1));
						question.SubQuestion.get(i).QTag = question.QTag + "_"+ (i + 1);
						question.SubQuestion.get(i).Options = options.clone();
					}
					options = null;
				} else if (qType == QuestionType.mt) {// 多项填空
					// 行数 * 列数 * 子项
					ArrayList<BaseQuestion> questions = new ArrayList<BaseQuestion>();
					// 设置问题的列数
					question.Width = question.SubQuestion.size();

					// Rebuilds SubQuestion in row-major order with rows × columns entries, so cell
					// (r, c) sits at index (r-1)*Width+(c-1), the formula LogicExpression.Parse
					// uses. With 2 rows and 3 columns there are 6 entries, and row 2, column 1 is
					// at index 3.
					for (int i = 0; i < rows.size(); i++) {
						for (int j = 0; j < question.SubQuestion.size(); j++) {
							// 获取当前列
							BaseQuestion tempQuestution = question.SubQuestion.get(j);
							tempQuestution.RowTitle = rows.get(i);
							questions.add(tempQuestution);
						}
					}

					question.SubQuestion = questions;					
					question.setInitInfo();
					rows = null;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 加载问卷图片
	 */
	public ArrayList<String> LoadTitleImage(String title) {
		ArrayList<String> Images = new ArrayList<String>();
		try {
			// Captures the src value of each img tag in the title, in order of appearance, and
			// puts SERVER_URL5 minus its final character before each one.
			ArrayList<String> tempImage = Tools.GetRegData(title,"<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
			if (tempImage.size() > 0) {
				for (int i = 0; i < tempImage.size(); i++) {
					Images.add(SerUrlS.SERVER_URL5.substring(0,SerUrlS.SERVER_URL5.length() - 1)+ tempImage.get(i));

				}
			}
		} catch (Exception ex) {
			LogTracer.printException(ex);
		}

		return Images;
	}

	/**
	 * 加载问卷视频
	 * @param title
	 * @return
	 */
	public ArrayList<String> LoadTitleMedia(String title) {
		ArrayList<String> Medias = new ArrayList<String>();
		try {					
			// Same extraction as LoadTitleImage, for embed tags.
			ArrayList<String> tempMedia = Tools.GetRegData(title,"<embed[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
			if (tempMedia.size() > 0) {
				System.out.println(tempMedia);
				// Each embed src is appended to SERVER_URL5 minus its last character, as images are.
				for (int i = 0; i < tempMedia.size(); i++) {
					Medias.add(SerUrlS.SERVER_URL5.substring(0,SerUrlS.SERVER_URL5.length() - 1)+ tempMedia.get(i));
				}
			}
		} catch (Exception ex) {
			LogTracer.printException(ex);
		}
		return Medias;
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		// The trimmed text is used only to skip whitespace-only chunks such as indentation between
		// tags; the untrimmed chunk is what gets appended.
		String value = new String(ch, start, length).trim();// 去除空格
		if (!TextUtils.isEmpty(value)) {// 检测问卷内容是否为空

			if (nodeName.equals("optionvalue")) {
				LogTracer.printLogLevelDebug(TAG, "characters in optionvalue");
			} else if (nodeName.equals("title")) {
				if (currentNode.equals("question")) {
					// A parser may deliver one text node in several chunks, so text is appended
					// and the image and media lists are recomputed from the whole title after each
					// chunk.
					question.Title += new String(ch, start, length);
					question.OldTitle = question.Title;// 保存原始标题
					question.TitleImages = LoadTitleImage(question.Title);
					question.TitleMedia = LoadTitleMedia(question.Title);
				} else if (currentNode.equals("row")) {
					rowcolumn.Title += new String(ch, start, length);
				} else if (!currentNode.equals("optionvalue")) {
					option.Title += new String(ch, start, length);
					option.OldTitle = option.Title;
				}
			} else if (nodeName.equals("qscript")) {
				// Script text inside a column belongs to the latest column sub-question;
				// everywhere else it goes to the question itself.
				if (currentNode.equals("column")) {
					BaseQuestion tempQuestion = question.SubQuestion.get(question.SubQuestion.size() - 1);
					tempQuestion.QScript += new String(ch, start, length);
				} else {
					question.QScript += new String(ch, start, length);
				}
			} else if (nodeName.equals("oscript")) {
				// Option script inside a row goes to the latest row sub-question.
				if (currentNode.equals("row")) {
					BaseQuestion tempQuestion = question.SubQuestion.get(question.SubQuestion.size() - 1);
					tempQuestion.OScript += new String(ch, start, length);
				} else {
					question.OScript+= new String(ch, start, length);
				}
			}
		}
	}
}
