package com.rb.util.system;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/* JsObfuscate -- a simple JSMin-style JavaScript compressor

         Minifying is the transform of converting script code so that it is 
         shorter without changing its functionality. 
         Comments and insignificant whitespace are removed.

         When run from main, all .js files below the given directory are
         minified in place, except for excluded libraries.

 */
 
public class JsObfuscate 
{
    private final static int EOF = -1;
    private final PushbackInputStream in;
    private final OutputStream out;
    private int theA;
    private int theB;

    public JsObfuscate(InputStream in, OutputStream out) {
    	this.in = new PushbackInputStream(in);
    	this.out = out;
    }

    /* get -- return the next character from the input. Watch out for lookahead. If
            the character is a control character, translate it to a space or
            linefeed.
     */
    int get() throws IOException {
        int c = in.read();
        // Control characters become spaces and CR becomes LF, so later checks only need to handle
        // ' ' and '\n'. EOF passes through unchanged.
        if (c < ' ' && c != '\n' && c != EOF) {
	    if (c == '\r') {
                return '\n';
            }
	    return ' ';
	}
	return c;
    }
    
    /* peek -- get the next character without getting it.
     */
    int peek() throws IOException {
    	int lookaheadChar = in.read();
    	in.unread(lookaheadChar);
    	return lookaheadChar;
    }
    /* next -- get the next character, excluding comments. peek() is used so
           we can check for a / followed by a / or *.
     */
    int next() throws Exception {
        int c = get();
	if (c == '/') {
	    switch (peek()) {
                case '/':
		    for (;;) {
		        c = get();
		        // The test c <= '\n' also catches EOF (-1). A line comment ends by returning its
		        // newline, so line breaks that may matter are kept.
		        if (c <= '\n') {
                            return c;
			}
		    }
	        case '*':
		    get();
		    for (;;) {
		        switch (get()) {
                        case '*':
			    if (peek() == '/') {
				get();
				// A whole block comment collapses to one space, so the tokens on either side stay
				// separated.
				return ' ';
		            }
		            break;
	                case EOF:
			    throw new Exception("UnterminatedComment");
		       }
		    }
		default:
		    return c;
	    }
	}
	return c;
    }

    /* action -- do something! What you do is determined by the argument:
       1   Output A. Copy B to A. Get the next B.
       2   Copy B to A. Get the next B. (Delete A).
       3   Get the next B. (Delete B).
       action treats a string as a single character.
     */
    void action(int d) throws Exception {
        // The cases fall through on purpose: 1 writes A and then does everything 2 does, and 2
        // then does everything 3 does.
        switch (d) {
	case 1:
	    out.write(theA);
	    /* fallthrough */
	case 2:
	    theA = theB;
	    // A string literal is copied byte for byte until its matching quote. A backslash copies
	    // the escaped character too, so an escaped quote does not end the literal.
	    if (theA == '\'' || theA == '"') {
		for (;;) {
		    out.write(theA);
		    theA = get();
		    if (theA == theB) {
		        break;
		    }
		    if (theA <= '\n') {
		        throw new Exception("UnterminatedStringLiteral");
		    }
		    if (theA == '\\') {
		        out.write(theA);
		        theA = get();
	            }
		}
	    }
	    /* fallthrough */
	case 3:
	    theB = next();
	    if (theB == '/' && (theA == '(' || theA == ',' || theA == '=' || theA == ':' ||
	    		theA == '[' || theA == '!' || theA == '&' || theA == '|' ||
	    		theA == '?' || theA == '{' || theA == '}' || theA == ';' ||
	    		theA == '\n' )) {
		out.write(theA);
		out.write(theB);
		for (;;) {
		    theA = get();
		    if (theA == '/') {
			break;
		    }
		    if (theA == '\\') {
			out.write(theA);
			theA = get();
		    } else if (theA <= '\n') {
                        throw new Exception("UnterminatedRegExpLiteral");
            	    }
		    out.write(theA);
		}
		theB = next();
                    
	    }
        }
    }

    /*
        jsmin -- Copy the input to the output, deleting the characters which are
                insignificant to JavaScript. Comments will be removed. Tabs will be
                replaced with spaces. Carriage returns will be replaced with linefeeds.
                Most spaces and linefeeds will be removed.
     */
    public void jsmin() throws Exception {
        // Starting with A as a newline and loading B through action(3) primes the first character
        // without writing anything.
        theA = '\n';
	    action(3);
        while (theA != EOF) {
            switch (theA) {
            case ' ':
            	// A space survives only before an identifier character, as in "var x" or "return
            	// a"; elsewhere it is dropped.
            	if (isAlphanum(theB)) {
            		action(1);
                } else {
            		action(2);
                }
            	break;
            // A newline is kept before { [ ( + - and identifiers. This keeps the line breaks that
            // automatic semicolon insertion depends on.
            case '\n':
            	switch (theB) {
            	case '{':
            	case '[':
            	case '(':
            	case '+':
            	case '-':
            		action(1);
            		break;
            	case ' ':
            		action(3);
            		break;
            	default:
            		if (isAlphanum(theB)) {
            			action(1);
            		} else {
            			action(2);
            		}
            	}
            	break;
            default:
            switch (theB) {
            case ' ':
            	if (isAlphanum(theA)) {
            		action(1);
            		break;
            	}
            	action(3);
            	break;
            case '\n':
            	// Symmetrically, a newline is kept after } ] ) + -, quotes and identifier
            	// characters.
            	switch (theA) {
            	case '}':
            	case ']':
            	case ')':
            	case '+':
            	case '-':
            	case '"':
            	case '\'':
            		action(1);
            		break;
            	default:
            		if (isAlphanum(theA)) {
            			action(1);
            		} else {
            			action(3);
            		}
            	}
            	break;
            default:
            	action(1);
        		break;
            }
            }
        }
        out.flush();
    }

    /* isAlphanum -- return true if the character is a letter, digit, underscore,
    	  dollar sign, backslash or non-ASCII character.
	 */
    static boolean isAlphanum(int c) {
	// Any byte above 126 counts as an identifier character. UTF-8 multi-byte characters are
	// therefore copied intact, and spaces next to them are kept.
	return ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ||
	    (c >= 'A' && c <= 'Z') || c == '_' || c == '$' || c == '\\' || c > 126);
    }
    
    static void obfuscate(final File dir) throws Exception {
	File[] files = dir.listFiles();
        if (files == null) return;
        for (File f: files) {
        	String fname = f.getName();
        	// The name filters apply to directories too, so an excluded folder's whole subtree is
        	// skipped.
        	if (!fname.contains("jquery") && !fname.contains("jqmaddons") && !fname.contains("tinymce") && !fname.contains("fusioncharts") 
        			&& !fname.contains("kendo") && !fname.contains("froala") && !fname.contains("newui") && !fname.contains("mxGraph")
        			&& !"rb-ui.js".equals(fname) && !fname.equals("tests") && !fname.contains("bootstrap") && !fname.contains("codemirror")) {
				if (f.isDirectory()) {
					obfuscate(f);
				}
				else {
					if (fname.endsWith(".js")) {
						// The file is read fully before the FileOutputStream opens. Opening the
						// stream truncates the file, so minifying happens in place from the copy
						// in memory.
						byte[] data = readFile(f);				
						System.out.println("obfuscate: "+ f.getAbsolutePath()+" "+ data.length+ " bytes");
						FileOutputStream out = new FileOutputStream(f);
						try {
							JsObfuscate jsmin = new JsObfuscate(new ByteArrayInputStream(data), out);
							jsmin.jsmin();
						}
						finally {
							out.close();
						}
					}
				}
			}
        }
    }
    
    public static byte[] readFile(final File f) throws IOException {
    	// Returns null when f is null or does not exist.
    	if (f != null && f.exists()) {
    		int len = (int)f.length();
    		byte[] b = new byte[len];
    		final FileInputStream in = new FileInputStream(f);
    		try {
    			new DataInputStream(in).readFully(b);
    		} finally {
    			in.close();
    		}
    		return b;
    	}
    	return null;
    }
    
    public static void main(String[] arg) {
        try {
        	// arg[0] is the root directory; every .js file below it that is not excluded is
        	// rewritten.
        	final File dir = new File(arg[0]);
        	obfuscate(dir);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
