package com.dalvaza.json;

/**
 * Builds JSON text step by step. All method calls return the Stringer so that
 * method calls can be chained together.
 * 
 */
public class JSONStringer {
	
	//maximum nesting depth
	private static final int maxdepth = 20;
	
	//string buffer to accumlate the string representation
	private StringBuilder sb;
	
	//hold data about the objects that have been created in a stack
	private char stack[];
	
	//location in the stack
	private int top;
	
	//Specify the state that you are in if object, array, initial, key, or done
	private char mode;
	
	//Whether a comma is required
	private boolean comma;

	/**
	 * Construct a new JSONStringer in its initial mode. Start with either an object
	 * or an array.
	 */
	public JSONStringer(){
		sb = new StringBuilder();
		// Must hold at least maxdepth entries, because push checks top against maxdepth, not
		// stack.length.
		stack = new char[20];
		top = 0;
		mode = 'i';
		comma = false;
	}

	public JSONStringer array() throws JSONException{
		// A value is allowed at the start, after a key ('o') or inside an array. push runs before
		// append so the "[" is written in array mode, where a pending comma from the parent array
		// still applies.
		if(mode != 'i' && mode != 'o' && mode != 'a'){
			throw new JSONException("Misplaced array.");
		}else{
			push('a');
			append("[");
			comma = false;
		}
		return this;
	}
	
	private JSONStringer append(String s) throws JSONException{
		//only allow stringers to be appended
		if(s == null){
			throw new JSONException("Null pointer");
		}else if(mode != 'o' && mode != 'a'){
			throw new JSONException("Value out of sequence.");
		}else{
			// Inside objects the separating comma is written by key(), so only arrays add it here.
			if(comma && mode == 'a'){
				sb.append(',');
			}
			
			sb.append(s);
		}
		
		// After a value in an object, the next token must be a key or endObject.
		if(mode == 'o'){
			mode = 'k';
		}
		comma = true;
		return this;
	}
	
	private JSONStringer end(char m, char c) throws JSONException{
		if(mode != m){
			throw new JSONException(m == 'k' ? "Misplaced endObject." : "Misplaced endArray.");
		}else{
			pop(m);
			
			sb.append(c);
			// Set so that the next sibling of the closed container is preceded by a comma.
			comma = true;
			return this;
		}
	}
	
	public JSONStringer endArray() throws JSONException{
		return end('a', ']');
	}
	
	public JSONStringer endObject() throws JSONException{
		return end('k', '}');
	}
	
	public JSONStringer key(String s) throws JSONException{
		if(s == null){
			throw new JSONException("Null key.");
		}else if(mode != 'k'){
			throw new JSONException("Misplaced key.");
		}else{
			if(comma){
				sb.append(',');
			}
			
			sb.append(JSONObject.quote(s));
			sb.append(':');
			// No comma may follow a key, only its value.
			comma = false;
			mode = 'o';
			return this;
		}
	}
	
	public JSONStringer object() throws JSONException{
		// At the start, switch to 'o' so that append accepts the "{". append then sets mode 'k',
		// and push('k') records the new object.
		if(mode == 'i'){
			mode = 'o';
		}
		if(mode != 'o' && mode != 'a'){
			throw new JSONException("Misplaced object.");
		}else{
			append("{");
			push('k');
			comma = false;
			return this;
		}
	}
	
	private void pop(char c) throws JSONException{
		if(top <= 0 || stack[top - 1] != c){
			throw new JSONException("Nesting error.");
		}else{
			top--;
			// Closing the outermost container sets 'd', after which append, array and object all
			// throw, so only one top-level value is allowed.
			mode = top == 0 ? 'd' : stack[top - 1];
		}
	}
	
	private void push(char c) throws JSONException{
		if(top >= maxdepth){
			throw new JSONException("Nesting too deep.");
		}else{
			stack[top] = c;
			mode = c;
			top++;
		}
	}
	
	public JSONStringer value(boolean b) throws JSONException{
		return append(b ? "true" : "false");
	}
	
	public JSONStringer value(double d) throws JSONException{
		// Boxed so the value goes through the Number branch and testValidity.
		return value(new Double(d));
	}
	
	public JSONStringer value(long l) throws JSONException{
		return append(Long.toString(l));
	}
	
	public JSONStringer value(Object o) throws JSONException{
		if(JSONObject.NULL.equals(o)){
			return append("null");
		}else if(o instanceof Number){
			JSONObject.testValidity(o);
			return append(JSONObject.numberToString((Number)o));
		}else if(o instanceof Boolean || o instanceof JSONArray || o instanceof JSONObject){
			return append(o.toString());
		}else{
			return append(JSONObject.quote(o.toString()));
		}
	}
	
	public String toString(){
		// Null until the outermost object or array has been closed.
		return mode == 'd' ? sb.toString() : null;
	}
	
}
