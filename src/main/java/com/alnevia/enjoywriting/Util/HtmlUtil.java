/*
 * Strips fixed blocks from HTML text. For each of four marker strings, applied in order to the
 * previous result, the first occurrence is located and the markup around it is cut away. The cut
 * searches backwards in the text before the marker for opening tags and forwards in the text after
 * it for closing tags, then joins what is left. If the marker or any tag is missing, that step
 * leaves the content unchanged.
 */
package com.alnevia.enjoywriting.Util;

import android.util.Log;

import java.util.Stack;

public class HtmlUtil {
	public static String refineWXHtml(String content) {
		String strToRemove;
		Stack<String> waitProcScope;
		strToRemove = "微信扫一扫";
		waitProcScope = new Stack<String>();
		// Stacks pop last-pushed first, so "<p>" is matched closest to the marker and the three
		// "<div>" levels after it, moving outward.
		waitProcScope.push("<div>");
		waitProcScope.push("<div>");
		waitProcScope.push("<div>");
		waitProcScope.push("<p>");
		content = refineItem(strToRemove, waitProcScope, content);

		strToRemove = "点击上方";
		waitProcScope = new Stack<String>();
		waitProcScope.push("<section>");
		waitProcScope.push("<section>");
		waitProcScope.push("<section>");
		content = refineItem(strToRemove, waitProcScope, content);

		strToRemove = "-webkit-transform: rotate(45deg)";
		waitProcScope = new Stack<String>();
		waitProcScope.push("<section>");
		waitProcScope.push("<section>");
		content = refineItem(strToRemove, waitProcScope, content);

		strToRemove = "点击右上角分享到朋友圈";
		Stack<String> preWaitProcScope = new Stack<String>();
		// These omit the ">" so they also match opening tags that carry attributes.
		preWaitProcScope.push("<section");
		preWaitProcScope.push("<section");
		preWaitProcScope.push("<section");
		preWaitProcScope.push("<section");
		preWaitProcScope.push("<section");
		preWaitProcScope.push("<section");
		preWaitProcScope.push("<section");
		Stack<String> sufWaitProcScope = new Stack<String>();
		// Popped as "<img", "<p>", "<br", "</p>", each searched after the previous match.
		sufWaitProcScope.push("</p>");
		sufWaitProcScope.push("<br");
		sufWaitProcScope.push("<p>");
		sufWaitProcScope.push("<img");
		content = refineItem(strToRemove, preWaitProcScope, sufWaitProcScope, content);

		return content;
	}

	/**
	 * Cuts from the last match of each prefix pattern through the end of the last suffix match.
	 * E.g. "A<section x><p>KEY</p>B" with prefix ["<section"] and suffix ["</p>"] gives "AB". Each
	 * cut ends right after the matched text itself.
	 */
	private static
	String refineItem(String key, Stack<String> preScopes, Stack<String> sufScopes, String content) {
		StringBuffer sb = new StringBuffer(content);
		int pos = sb.indexOf(key);
		if(-1==pos){
			return content;
		}
		StringBuffer sb1,sb2;
		int startPos = pos;
		int endPos = pos + key.length();
		sb1 = new StringBuffer(sb.substring(0, startPos));
		sb2 = new StringBuffer(sb.substring(endPos, sb.length()));
		String emStart,emEnd;
		// The size is read before the loop because each pop shrinks the stack.
		int n = preScopes.size();
		for(int i=0; i<n; i++){
			emStart = preScopes.pop();
			// Because the prefix is cut after each match, repeated "<section" searches step one
			// tag further left each time.
			startPos = sb1.lastIndexOf(emStart);
			if(-1==startPos){
				Log.w("EnjoyWriting", "Not found "+i+" "+emStart);
				// Returns the untouched input, discarding any cuts already made.
				return content;
			}
			sb1.delete(startPos, sb1.length());
		}
		n = sufScopes.size();
		for(int i=0; i<n; i++){
			emEnd = sufScopes.pop();
			endPos = sb2.indexOf(emEnd);
			if(-1==endPos){
				Log.w("EnjoyWriting", "Not found "+i+" "+emEnd);
				return content;
			}
			sb2.delete(0, endPos+emEnd.length());
		}
		sb1.append(sb2);
		return sb1.toString();
	}
	/**
	 * Builds both tags from each entry: "<div>" becomes "</div>" by inserting "/" after "<", and
	 * "<div" by dropping the last character, so opening tags with attributes still match. Each
	 * level removes one opening tag before the marker and the first matching closing tag after it.
	 */
	private static
	String refineItem(String key, Stack<String> waitProcScope, String content) {

		StringBuffer sb = new StringBuffer(content);
		int pos = sb.indexOf(key);
		if(-1==pos){
			return content;
		}
		StringBuffer sb1,sb2;
		int startPos = pos;
		int endPos = pos + key.length();
		sb1 = new StringBuffer(sb.substring(0, startPos));
		sb2 = new StringBuffer(sb.substring(endPos, sb.length()));
		String emStart,emEnd;
		StringBuffer tempsb;
		int n = waitProcScope.size();
		for(int i=0; i<n; i++){
			emStart = waitProcScope.pop();
			tempsb = new StringBuffer(emStart);
			tempsb.insert(1, "/");
			emEnd = tempsb.toString();
			tempsb = new StringBuffer(emStart);
			tempsb.deleteCharAt(emStart.length()-1);
			emStart = tempsb.toString();

			startPos = sb1.lastIndexOf(emStart);
			if(-1==startPos){
				Log.w("EnjoyWriting", "Not found "+i+" "+emStart);
				return content;
			}
			sb1.delete(startPos, sb1.length());
			endPos = sb2.indexOf(emEnd);
			if(-1==endPos){
				Log.w("EnjoyWriting", "Not found "+i+" "+emEnd);
				return content;
			}
			sb2.delete(0, endPos+emEnd.length());
		}
		sb1.append(sb2);
		return sb1.toString();
	}
}
