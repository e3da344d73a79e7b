/*
 * A page of questions that runs each question's script, then builds the views for the visible ones
 * and gathers their jump scripts for later. show must run before execJumpScript, because
 * JumpScript is rebuilt only inside show and the constructor leaves it empty. The LinearLayout
 * array that show returns lines up index for index with the questions.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class QuestionPage extends ArrayList<BaseQuestion>{
	  private static final long serialVersionUID = 1L;
	  public boolean isShow;
	  public  String JumpScript;
	  
	  public QuestionPage()
	  {
		  JumpScript = "";
		  isShow = true;
	  }
	  
	  public void setEmptyValue()
	  {
		  for(int i=0;i<this.size();i++)
		  {
			  this.get(i).setEmptyValue();
		  }
	  }
	  
	  /**
	   * Sets the page flag and overwrites IsShow on every question, so any per-question visibility
	   * is lost.
	   */
	  public void setVisible(boolean v)
	  {
		  this.isShow = v;
		  for(int i=0;i<this.size();i++)
		  {
			  this.get(i).IsShow= v;
		  }
		  
	  }
	  
	  
	  public LinearLayout[] show(Activity context,Paper paper,int SampleId)   {
		  for(int qi =0;qi<this.size();qi++)
		  {
			  BaseQuestion baseQuestion = this.get(qi);
			  // Every script runs in this first loop, before the second loop reads any IsShow.
			  if(baseQuestion.Type == QuestionType.open||
				  baseQuestion.Type == QuestionType.ms||
				  baseQuestion.Type == QuestionType.mo||
				  baseQuestion.Type == QuestionType.rs
				  || baseQuestion.Type == QuestionType.ds
				  || baseQuestion.Type == QuestionType.table
				  || baseQuestion.Type == QuestionType.mt
				  || baseQuestion.Type == QuestionType.desc
				  || baseQuestion.Type == QuestionType.sum
				  || baseQuestion.Type == QuestionType.mutiopen
				  || baseQuestion.Type == QuestionType.medesc
				  || baseQuestion.Type == QuestionType.md
				  || baseQuestion.Type == QuestionType.pic)
			  {
				  baseQuestion.execScript(context,paper,SampleId);
			  }
		  }
		  // A slot stays null for a hidden question and also for a visible one whose Type is not
		  // in the list below.
		  LinearLayout[] cPageQuestions = new LinearLayout[this.size()];
		  JumpScript = "";
		  for(int i=0;i<this.size();i++)
		  {
			  BaseQuestion q = this.get(i);
			  // Scripts of hidden questions are included too; two questions with scripts a and b
			  // give "a;b;".
			  JumpScript += q.JScript+";";
			  if(q.IsShow)
			  {
				  if(q.Type== QuestionType.open||
					 q.Type== QuestionType.ms  ||
					 q.Type== QuestionType.mo  ||
					 q.Type== QuestionType.rs  ||
					 q.Type== QuestionType.ds  ||
					 q.Type== QuestionType.table ||
					 q.Type== QuestionType.mt ||
					 q.Type== QuestionType.desc ||
					 q.Type== QuestionType.sum ||
					 q.Type== QuestionType.mutiopen ||
					 q.Type== QuestionType.medesc ||
					 q.Type== QuestionType.md ||
					 q.Type== QuestionType.pic)
				  {
					  cPageQuestions[i]=q.showQuestion(context);
				  }
			  }
			  else cPageQuestions[i]=null;
		  }
		  
		  return cPageQuestions;
	  }
	  
	  public void execJumpScript(Context context,Paper paper,int SampleId)
	  {
		  LogicScripts.parse(context, paper, null, SampleId, true, JumpScript);
	  } 
}
