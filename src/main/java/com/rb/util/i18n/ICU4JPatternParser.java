/*
 * Splits an ICU date/time pattern into an ordered list of groups using a three-state machine:
 * pattern letters, separators and quoted constants. getCharType classifies each character against
 * the current state and this instance's letter set. parse then either appends the character to the
 * current group or closes that group and starts a new one. Characters outside the letter set and
 * outside quotes count as separators.
 */
package com.rb.util.i18n;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ICU4JPatternParser {
  
  /**
   * The default pattern letter set, used when no localized set is given.
   */
  public static final String PATTERN_CHARS = "GyMdkHmsSEDFwWahKzYeugAZvcLQqVUOXx";
  private static final char CONSTANT_MARKER = '\'';
  
  private static enum STATE {
    PATTERN_STATE, SEPERATOR_STATE, CONSTANT_STATE;
  }
  
  private static enum CHAR {
    PATTERN_CHAR, SEPERATOR_CHAR, CONSTANT_CHAR, CONSTANT_MARKER;
  }
  
  /**
   * Every constructor replaces this empty default with a set built from the given letters.
   */
  private Set<Character> patternCharSet = Collections.<Character>emptySet();
  
  public ICU4JPatternParser()
  {
    this(PATTERN_CHARS);
  }
  
  public ICU4JPatternParser(String locPatternChars)
  {
    this.patternCharSet = createPatternCharactersSet(locPatternChars == null ? PATTERN_CHARS : locPatternChars);
  }
  
  /**
   * Consecutive pattern letters stay in one group even when the letters differ, so "HHmm" yields
   * the single group "HHmm". A quote right at the start, or a separator after a closed constant,
   * pushes an empty group first. For example, "y 'at' h" yields y, " ", "'at'", "", " ", h.
   */
  public List<String> parse(String patternString) throws Exception
  {
    if (patternString == null || patternString.isEmpty())
      return Collections.<String>emptyList();
    
    LinkedList<String> groups = new LinkedList<String>();
    StringBuilder currGroup = new StringBuilder();
    CHAR charType;
    STATE state = STATE.PATTERN_STATE;
    char currChar;
    
    for (int i = 0; i < patternString.length(); i++)
    {
      currChar = patternString.charAt(i);
      charType = getCharType(currChar, state);
      
      switch (state)
      {
        case PATTERN_STATE:
        {
          switch (charType) 
          {
            case PATTERN_CHAR:
            {
              currGroup.append(currChar);
              break;
            }
            case SEPERATOR_CHAR:    // Intentional fall-through
            case CONSTANT_MARKER:
            {
              // The current group is pushed even when it is empty, which is where the empty groups
              // come from.
              groups.addLast(currGroup.toString());
              currGroup = new StringBuilder();
              currGroup.append(currChar);
              state = charType == CHAR.CONSTANT_MARKER ? STATE.CONSTANT_STATE : STATE.SEPERATOR_STATE;
              break;
            }
            case CONSTANT_CHAR:     // Bad pattern string
            {
              throw new Exception("ICU4J Parser Error. Pattern String: " + patternString);
            }
          }
          break;
        }
        case SEPERATOR_STATE:
        {
          switch (charType) 
          {
            case PATTERN_CHAR:      // Intentional fall-through
            case CONSTANT_MARKER:
            {
              groups.addLast(currGroup.toString());
              currGroup = new StringBuilder();
              currGroup.append(currChar);
              state = charType == CHAR.CONSTANT_MARKER ? STATE.CONSTANT_STATE : STATE.PATTERN_STATE;
              break;
            }
            case SEPERATOR_CHAR:
            {
              currGroup.append(currChar);
              break;
            }
            case CONSTANT_CHAR:     // Bad pattern string
            {
              throw new Exception("ICU4J Parser Error. Pattern String: " + patternString);
            }
          }
          break;
        }
        case CONSTANT_STATE:
        {
          switch (charType) 
          {
            case PATTERN_CHAR:      // Intentional fall-through
            case SEPERATOR_CHAR:
            {
              currGroup.append(currChar);
              state = charType == CHAR.PATTERN_CHAR ? STATE.PATTERN_STATE : STATE.SEPERATOR_STATE;
              break;
            }
            case CONSTANT_MARKER:
            {
              // The closing quote is kept in the group and the state returns to PATTERN_STATE, so
              // the next character starts a new group.
              currGroup.append(currChar);
              groups.addLast(currGroup.toString());
              currGroup = new StringBuilder();
              state = STATE.PATTERN_STATE;
              break;
            }
            case CONSTANT_CHAR:
            {
              currGroup.append(currChar);
              break;
            }
          }
          break;
        }
      }
    }
    
    // The last group is always appended. An unterminated quote is returned as it is, and a pattern
    // ending in a closing quote adds a trailing empty group.
    groups.addLast(currGroup.toString());
    return groups;
  }
  
  /**
   * Depending on current parser state, determines if a particular character is a 
   * pattern character, pattern string delimiter ("separator") or arbitrary constant 
   * character (per ICU)
   * 
   * @param currChar - Character to process
   * @param state - Current parser state
   * @return CHAR - Type of character
   * @throws Exception
   */
  
  private CHAR getCharType(char currChar, STATE state) throws Exception
  {
    switch (state) 
    {
      case PATTERN_STATE:     // intentional fall-through
      case SEPERATOR_STATE:
      {
        // Pattern letters are tested before the quote, so a letter set that contained '\'' would
        // treat quotes as letters.
        return isPatternChar(currChar) ? 
            CHAR.PATTERN_CHAR : isConstantMarker(currChar) ? CHAR.CONSTANT_MARKER : CHAR.SEPERATOR_CHAR;
      }
      case CONSTANT_STATE:
      {
        // Inside quotes, every character but another quote is literal, including pattern letters.
        return isConstantMarker(currChar) ? CHAR.CONSTANT_MARKER : CHAR.CONSTANT_CHAR;
      }
      default:
      {
        throw new Exception("ICU4J Parser Error");
      }
    }
  }
  
  private boolean isPatternChar(char currChar)
  {
    return patternCharSet.contains(Character.valueOf(currChar));
  }
  
  private static boolean isConstantMarker(char currChar)
  {
    return currChar == CONSTANT_MARKER;
  }
  
  private static Set<Character> createPatternCharactersSet(String locPatternChars)
  {
    // Duplicate letters in the input collapse into one set entry.
    Set<Character> patternChars = new HashSet<Character>(locPatternChars.length());
    for (int i = 0; i < locPatternChars.length(); i++)
      patternChars.add(Character.valueOf(locPatternChars.charAt(i)));
    return patternChars;
  }
  
  /*
   * Main Test Method
   */
  
  public static void mainTest(String [] args) throws Exception
  {
    // Prints each group on its own line.
    ICU4JPatternParser parser = new ICU4JPatternParser();
    List<String> groups = parser.parse("EEEE, MMMM d, y 'at' h:mm:ss a zzzz");
    for (String group : groups)
      System.out.println(group);
  }
}
