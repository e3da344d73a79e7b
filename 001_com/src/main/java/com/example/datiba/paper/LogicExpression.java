/*
 * Rewrites a questionnaire logic expression into a plain expression string by substituting answers
 * from a Paper. Parse first repeatedly replaces a function call such as Count[...] or Exist[...]
 * with its result, picking the first keyword in list order that occurs and rescanning after each
 * replacement. It then replaces each Q-tag with the first |-separated part of that question's
 * Value. The helpers look questions up through Paper.findQuestionByQtag with the current page id
 * and return numeric strings, mostly 1 or 0 as truth values. The returned string is not evaluated
 * here.
 */
package com.example.datiba.paper;

import android.text.TextUtils;

import com.cmcc.framework.log.LogTracer;
import com.example.datiba.tools.Tools;

public class LogicExpression {
	/**
	 * Each single character of this string counts as an operator when Parse scans a Q-tag, so any
	 * of & | ! = < > + - * / % ( ) ends a tag.
	 */
	private static final String operators="&&||!==!=<<=>>=+-*/%()";
	/**
	 * indexOfFunction returns the first entry that occurs anywhere in the expression, so the order
	 * matters: OrderExist[ is matched before Exist[, which it contains.
	 */
	private static final String []funckeywords={
		"Count[",
		"OrderExist[",
		"OrderInexistence[",
		"Exist[",
		"Inexistence[",
		"Include[",
		"Exclude[",
		"Order[",
		"OrderNot[",
		"Length[",
		"SumValue["
	};
	
	private static int indexOfFunction(String expression){
		//查找第一个出现的表达式
		for(int i=0;i<funckeywords.length;i++){
			if(expression.indexOf(funckeywords[i])!=-1){
				return i;
			}
		}
		return -1;		
	}
	
	public static String Parse(Paper paper,int currentpid,String expression){
		
		// The loop ends once no keyword remains; each pass replaces one call, whose argument is
		// read up to the first ] after it.
		int findex=indexOfFunction(expression);
		
		while(findex!=-1){
			//处理表达式中的方法
			String parsevalue=parseFunction(paper,currentpid,expression,findex);			
			expression=parsevalue;						
			//重新定位表达式
			findex=indexOfFunction(expression);			
		}		
		//处理表达式中的变量
		int index=0;
		// After each substitution the search resumes one past the tag's start.
		while(expression.indexOf("Q", index)!=-1){
			
			index= expression.indexOf("Q", index);//当前指针到Q
			
			String sub=expression.substring(index+1,index+2);//判断Q之后正常出现的字符串
			int p=2;//起始位置	
			//		&& || ! == != < <= > >=
			while(!operators.contains(sub)&&index+p<expression.length()){
				sub=expression.substring(index+p,index+p+1);
				p++;
			}
			String qtag="";	
			// 未遇到操作符时题号一直到表达式末尾
			if(p==2||!operators.contains(sub)){
				qtag=expression.substring(index);
			}else{
				qtag=expression.substring(index,index+p-1);
			}
			
			// A tag that matches no question is replaced with -1.
			String qValue="-1";
			BaseQuestion q=paper.findQuestionByQtag(currentpid, qtag);	
			if(q!=null){
				if(q.Type==QuestionType.mt){
					try {
						/**
						 * 查找表格题中的指定值,或者多项填空题中的指定值
						 */
						int startLine=qtag.indexOf("_");//开始第一个_
						// Multi-fill tags carry a row and a column, as in Q3_2_1: rnum is 2 and
						// cnum is 1, so with Width 3 the cell is SubQuestion[(2-1)*3+0] = [3]. Any
						// failure here, such as a tag without two underscores, leaves -1.
						int endLine=qtag.indexOf("_",startLine+1);//开始第二个_
						
						int rnum=Tools.safeConvertInt(qtag.substring(startLine+1,endLine).trim(),0);
						int cnum=Tools.safeConvertInt(qtag.substring(endLine+1).trim(),0);
						
						qValue=q.SubQuestion.get((rnum-1)*q.Width+(cnum-1)).Value.split("\\|")[0];
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else if(q.Type==QuestionType.table){
					/**
					 * 查找子项(表格题或多项填空题)的值
					 */
					int startLine=qtag.indexOf("_");//开始第一个_
					// Table tags carry a one-based row number, so Q3_2 reads SubQuestion[1]; a
					// number that is not positive leaves -1.
					int qnum=Tools.safeConvertInt(qtag.substring(startLine+1),0);
					if(qnum>0){
						qValue=q.SubQuestion.get(qnum-1).Value.split("\\|")[0];
					}
				}else{
					qValue=q.Value.split("\\|")[0];
				}
			}
			expression=expression.substring(0,index)+qValue+expression.substring(index+qtag.length());
			index++;
		}
		return expression;
	}
	
	private static String parseFunction(Paper paper,int currentpid,String expression,int funAt){
		
		int start=expression.indexOf(funckeywords[funAt]);
		int end=expression.indexOf("]", start);
		int pb=start+funckeywords[funAt].length();
		String exp=expression.substring(pb, end);
		String functionValue=	"";//函数执行结果
		if(funckeywords[funAt].equals("Count[")){
			functionValue=Count(paper,currentpid,exp);
		}else if(funckeywords[funAt].equals("Exist[")){
			functionValue=Exist(paper,currentpid,exp);
		}else if(funckeywords[funAt].equals("Inexistence[")){
			functionValue=Inexistence(paper,currentpid,exp);
		}else if(funckeywords[funAt].equals("Include[")){
			functionValue=Include(paper,currentpid,exp);
		}else if(funckeywords[funAt].equals("Exclude[")){
			functionValue=Exclude(paper,currentpid,exp);
		}else if(funckeywords[funAt].equals("Length[")){
			functionValue=Length(paper,currentpid,exp);
		}else if(funckeywords[funAt].equals("SumValue[")){
			functionValue=SumValue(paper,currentpid,exp);
			
			//当函数SumValue[]与值比较		
			if(!expression.substring(end+1, expression.length()).contains("Q")){
				expression=expression.substring(0,start)+functionValue+expression.substring(end+1);
			}else{
				int indexOperator=0;//操作符索引
				String operator="";//操作符
				if(expression.contains(">")){
					indexOperator=expression.indexOf(">");
					operator=">";
				}else if(expression.contains(">=")){
					indexOperator=expression.indexOf(">=");
					operator=">=";
				}else if(expression.contains("<")){
					indexOperator=expression.indexOf("<");
					operator="<";
				}else if(expression.contains("<=")){
					indexOperator=expression.indexOf("<=");
					operator="<=";
				}else if(expression.contains("=")){
					indexOperator=expression.indexOf("=");
					operator="=";
				}
				
				String qtag=expression.substring(indexOperator+1, expression.length());
				//判断题库中是否含有此Tag
				BaseQuestion ques=paper.findQuestionByQtag(currentpid, qtag.replaceAll(" ", ""));
				String qvalue=getQuestionValue(qtag.replaceAll(" ", ""), paper, currentpid, qtag.replaceAll(" ", ""));	
				if(ques!=null){
					//SumValue[TN_9]>=10
					expression=expression.substring(0,start)+functionValue+operator+qvalue;
					
				}else{
					expression=expression.substring(0,start)+functionValue+expression.substring(end+1);
				}
					
			}
					
		}else {
			// Keywords without a branch here, such as Order[ and OrderExist[, evaluate to 0.
			functionValue="0";// 未识别的函数按0处理
		}
		//替换
		if(!funckeywords[funAt].equals("SumValue[")){
			expression=expression.substring(0,start)+functionValue+expression.substring(end+1);
		}
		return expression;
	}
	
	/**
	 * 求数量
	 * @param currentpid
	 * @param exp
	 * @return
	 */
	private static String Count(Paper paper,int currentpid,String exp){
		
		// Returns 0 for an unknown tag or an empty or -1 answer, the number of checked options for
		// ms and mo questions, and 1 for any other answered question.
		String returnValue="0";
		BaseQuestion ques=paper.findQuestionByQtag(currentpid, exp);
		if(ques!=null){
			if("".equals(ques.Value)||ques.Value.equals("-1")){
				returnValue="0";
			}else{
				if(ques.Type==QuestionType.ms||ques.Type==QuestionType.mo){
					int itemcount=0;
					for (int i = 0; i < ques.Options.size(); i++) {
						if(ques.Options.get(i).IsChecked){
							itemcount+=1;
						}
					}		
					returnValue=itemcount+"";
				}else{
					returnValue="1";
				}
			}
		}
		return returnValue;
	}
	
	private static boolean IsExistItem(String[] items,String currentItem){
				
		for (int j = 0; j < items.length; j++) {	
			if(currentItem.equals(items[j])){
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * 存在数量
	 * @param exp
	 * @return
	 */
	private static String Exist(Paper paper,int currentpid,String exp){
		String returnValue="0";
		// The argument form is tag:count:items. For Q1:2:a,b,c the answer a|c yields 1 because
		// exactly 2 listed items appear, while a|b|c yields 0, since the count must match exactly.
		String []item=exp.split(":");
		if(item.length<3){
			//参数错误
			returnValue="0";
		}else{
			//参数1：题编号	
			BaseQuestion ques=paper.findQuestionByQtag(currentpid, item[0].trim());
			if(ques==null){
				returnValue="0";
			}else{
				//参数2：存在项个数
				int arg2=Tools.safeConvertInt(item[1], 1);
				//参数3：存在项
				String []arg3=item[2].split(",");		
				//错误验证
				if(arg2>arg3.length){
					returnValue="0";
				}else{
					String [] qValue=ques.Value.split("\\|");
					int includecount=0;
					for (int i = 0; i < arg3.length; i++) {	
						if(IsExistItem(qValue, arg3[i])){
							includecount+=1;
						}
					}
					if(includecount==arg2){
						returnValue="1";
					}else{
						returnValue="0";
					}				
				}
			}		
		}		
		return returnValue;		
	}
	
	/**
	 *不存在数量
	 * @param exp
	 * @return
	 */
	private static String Inexistence(Paper paper,int currentpid,String exp){
		String returnValue="0";
		String []item=exp.split(":");
		if(item.length<3){
			//参数错误
			returnValue="0";
		}else{
			//参数1：题编号	
			BaseQuestion ques=paper.findQuestionByQtag(currentpid, item[0].trim());
			if(ques==null){
				returnValue="0";
			}else{
				//参数2：不存在项个数
				int arg2=Tools.safeConvertInt(item[1], 1);
				//参数3：检查项
				String []arg3=item[2].split(",");		
				//错误验证
				if(arg2>arg3.length){
					returnValue="0";
				}else{
					String [] qValue=ques.Value.split("\\|");
					int includecount=0;
					for (int i = 0; i < arg3.length; i++) {	
						// Counts listed items that are absent from the answer; Q1:1:a,b with
						// answer a yields 1, since only b is absent.
						if(!IsExistItem(qValue, arg3[i])){
							includecount+=1;
						}
					}
					if(includecount==arg2){
						returnValue="1";
					}else{
						returnValue="0";
					}				
				}
			}		
		}		
		return returnValue;		
	}
	/**
	 * if Q1 includes the score 5,2,3
	 * @param paper
	 * @param currentpid
	 * @param exp
	 * @return
	 */
	private static String Include(Paper paper,int currentpid,String exp){
		String returnValue="0";
		String []item=exp.split(":");
		if(item.length<2){
			//参数错误
			returnValue="0";
		}else{
			//参数1：题编号	
			BaseQuestion ques=paper.findQuestionByQtag(currentpid, item[0].trim());
			if(ques==null){
				returnValue="0";
			}else{	
				//参数2：存在项
				String []arg2=item[1].split(",");		
				//错误验证
				String [] qValue=ques.Value.split("\\|");
				// The form is tag:items, giving 1 only when every listed item is one of the
				// answer's | parts, so Q1:5,2 against 2|5|3 gives 1. Listing more items than the
				// answer has parts returns 0 at once.
				if(arg2.length>qValue.length){
					returnValue="0";
				}else{							
					int includecount=0;
					for (int i = 0; i < arg2.length; i++) {	
						if(IsExistItem(qValue, arg2[i])){
							includecount+=1;
						}
					}
					if(includecount==arg2.length){
						returnValue="1";
					}else{
						returnValue="0";
					}				
				}
			}		
		}		
		return returnValue;
	}
	
	private static String Exclude(Paper paper,int currentpid,String exp){
		String returnValue="0";
		String []item=exp.split(":");
		if(item.length<2){
			//参数错误
			returnValue="0";
		}else{
			//参数1：题编号	
			BaseQuestion ques=paper.findQuestionByQtag(currentpid, item[0].trim());
			if(ques==null){
				returnValue="0";
			}else{	
				//参数2：排除项
				String []arg2=item[1].split(",");		

				String [] qValue=ques.Value.split("\\|");
				int includecount=0;
				for (int i = 0; i < arg2.length; i++) {	
					// Gives 1 only when none of the listed items is in the answer, with no count
					// check, so Q1:4 against 2|5 gives 1.
					if(!IsExistItem(qValue, arg2[i])){
						includecount+=1;
					}
				}
				if(includecount==arg2.length){
					returnValue="1";
				}else{
					returnValue="0";
				}				
			}		
		}		
		return returnValue;	
	}
	
	/**
	 * 长度
	 * @param exp
	 * @return
	 */
	private static String Length(Paper paper,int currentpid,String exp){
		String returnValue="0";
		BaseQuestion ques=paper.findQuestionByQtag(currentpid, exp);
		if(ques!=null){
			// Counts the characters of the raw Value, separators included, so 2|5 gives 3.
			returnValue=String.valueOf(ques.Value.length());
		}
		return returnValue;
	}
	
	private static String SumValue(Paper paper,int currentpid,String exp){		
		int count=0;
		String [] items=exp.split(",");
		for (int i = 0; i < items.length; i++) {
			String qvalue=getQuestionValue(items[i], paper, currentpid, items[i]);			
			try {
				// Only whole-number strings are added, so answers 3, -1 and abc sum to 2. A number
				// too large for int makes parseInt throw, which is logged and skipped.
				if(!TextUtils.isEmpty(qvalue)&&Tools.IsRegex("^-?\\d+$", qvalue)){
					count+=Integer.parseInt(qvalue);
				}
			} catch (Exception e) {
				LogTracer.printException(e);
			}
		}
		return String.valueOf(count);
	}
	
	private static String getQuestionValue(String item,Paper paper,int currentpid,String qtag){
		String qvalue="";
		
		try {
			// For Q4_3, index1 is 3 and the lookup seeks a sub-question whose Id plus one reads 3,
			// that is Id 2. A bare tag returns the question's own Value, while a three-part tag
			// matches neither branch and returns an empty string.
			String []indexs=item.split("_");
			String index1="";
			String index2="";
			if(indexs.length==2){
				index1=indexs[1];
			}else if(indexs.length==3){
				index1=indexs[1];
				index2=indexs[2];
			}
			
			BaseQuestion ques=paper.findQuestionByQtag(currentpid, qtag);
			if(ques!=null){
				if(!"".equals(index1)&&"".equals(index2)&&ques.SubQuestion!=null){
					for (int j = 0; j < ques.SubQuestion.size(); j++) {
						if(index1.equals(""+(ques.SubQuestion.get(j).Id+1))){
							qvalue=ques.SubQuestion.get(j).Value;
							break;
						}
					}
				}else if(TextUtils.isEmpty(index1)&&TextUtils.isEmpty(index2)){
					qvalue=ques.Value;
				}
			}
		} catch (Exception e) {
			LogTracer.printException(e);
		}
		
		return qvalue;
	}
}
