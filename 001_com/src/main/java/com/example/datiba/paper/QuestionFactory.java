/*
 * Picks the question subclass for a parsed attribute table by its "type" value and stamps the
 * matching QuestionType on it. Several type strings share one class and tag: fileupload counts as
 * open, vrs and imgmark as rs, vms as ms, audesc as medesc, and any type starting with "md" as md;
 * mo uses the multi-select class but keeps its own tag. An unknown type returns null.
 */
package com.example.datiba.paper;

import java.util.Hashtable;

public class QuestionFactory {

	public static BaseQuestion Create(Hashtable<String, String> attributes) {
		BaseQuestion q = null;
		String s = attributes.get("type");
		// The map must contain "type"; every branch calls equals on its value.
		if (attributes.get("type").equals("open")
				|| attributes.get("type").equals("fileupload")) {
			q = new OpenQuestion(attributes);
			q.Type = QuestionType.open;
		} else if (attributes.get("type").equals("ds")) {
			q = new DropSelectQuestion(attributes);
			q.Type = QuestionType.ds;
		} else if (attributes.get("type").equals("rs")
				|| attributes.get("type").equals("vrs")
				|| attributes.get("type").equals("imgmark")) {
			q = new RadioSelectQuestion(attributes);
			q.Type = QuestionType.rs;
		} else if (attributes.get("type").equals("ms")
				|| attributes.get("type").equals("vms")
				|| attributes.get("type").equals("mo")) {
			q = new MultiSelectQuestion(attributes);
			if (attributes.get("type").equals("mo"))
				q.Type = QuestionType.mo;
			else
				q.Type = QuestionType.ms;
		} else if (attributes.get("type").equals("table")) {
			q = new TableQuestion(attributes);
			q.Type = QuestionType.table;
		} else if (attributes.get("type").equals("mt")) {
			q = new MultiTableQuestion(attributes);
			q.Type = QuestionType.mt;
		} else if (attributes.get("type").equals("desc")) {
			q = new DescQuestion(attributes);
			q.Type = QuestionType.desc;
		} else if (attributes.get("type").equals("sum")) {
			q = new SumQuestion(attributes);
			q.Type = QuestionType.sum;
		} else if (attributes.get("type").equals("mutiopen")) {
			q = new MutiOpenQuestion(attributes);
			q.Type = QuestionType.mutiopen;
		} else if (attributes.get("type").equals("medesc")
				|| attributes.get("type").equals("audesc")) {
			q = new MediaQuestion(attributes);
			q.Type = QuestionType.medesc;
		} else if (attributes.get("type").substring(0, 2).equals("md")) {
			q = new MutiDropSelectQuestion(attributes);
			q.Type = QuestionType.md;
		} else if (attributes.get("type").equals("pic")) {
			q = new PictureUploadQuestion(attributes);
			q.Type = QuestionType.pic;
		}
		return q;
	}

}
