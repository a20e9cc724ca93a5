package com.rb.util.formats;

import com.rb.util.core.DateUtil;
import com.rb.util.system.SharedProps;

import java.util.Date;
import java.util.concurrent.TimeUnit;

// iCalendar class
// -----------------------------------------------------------------------------------------------
public final class ICalendar
{
  // Creates an event in iCal format.
  // Parameters: entityId           - Identifier used for the event's UID
  //             organizerEmailAddr - Provides e-mail address of who issued the meeting invite
  //             eventStart         - Event's start time
  //             eventEnd           - Event's end time
  //             eventSummary       - Event's subject (short description)
  //             eventDesc          - Event's body (long description)
  //             eventLocation      - Event's location
  //             attendeeEmailAddr  - Provides e-mail address(es) for attendee(s)
  // Returns   : iCalendar-specs generated "string" of the specifications for the event
  public static String createEvent(long entityId, String organizerEmailAddr, Date eventStart, Date eventEnd,
                                   String eventSummary, String eventDesc,
                                   String eventLocation, String[] attendeeEmailAddr)
  {
    // Delegates with isDelete FALSE, so the result is a REQUEST invite with no STATUS line.
    return ICalendar.createEvent(entityId, organizerEmailAddr, eventStart, eventEnd, eventSummary, eventDesc,
                                 eventLocation, attendeeEmailAddr, Boolean.FALSE);
  }

  // This version of the createEvent method enables the creation of an electronic delete invitation.
  // See the first version of createEvent for more details about parameters or returned value(s).
  // If isDelete = true, calendar invite will be to cancel an existing event (Status = Cancelled).
  public static String createEvent(long tradeConfId, String organizerEmailAddr, Date eventStart, Date eventEnd,
                                   String eventSummary, String eventDesc, String eventLocation,
                                   String[] attendeeEmailAddr, Boolean isDelete)
  {
    // isDelete is a boxed Boolean and gets unboxed below, so passing null throws
    // NullPointerException rather than being treated as false. To cancel an event, pass the same
    // tradeConfId used to create it, because the UID is built from it.
    StringBuilder vCal = new StringBuilder();

    // start building the calendar properties
    vCal.append("BEGIN:VCALENDAR").append('\n');
    vCal.append("PRODID:-//class_Ical //NONSGML v1.0//EN").append('\n');
    vCal.append("VERSION:2.0").append('\n');

    // whether this is a new or delete invite
    String method = (isDelete) ? "CANCEL" : "REQUEST";
    vCal.append("METHOD:").append(method).append('\n');

    // build the event information
    vCal.append("BEGIN:VEVENT").append('\n');

    // include the attendees if any
    if (attendeeEmailAddr != null && attendeeEmailAddr.length > 0) {
      // Each attendee goes through encode, so '=', CR and LF are escaped and a null entry yields
      // an empty "ATTENDEE:" line. The organizer, by contrast, is appended as given.
      for(String attendee : attendeeEmailAddr)
        vCal.append(encode("ATTENDEE:", attendee)).append('\n');
    }

    // include the organizer if any
    if (organizerEmailAddr != null && organizerEmailAddr.length() > 0)
      vCal.append("ORGANIZER:").append(organizerEmailAddr).append('\n');

    vCal.append("DTSTART:").append(DateUtil.iCalDateTime(eventStart)).append('\n');
    vCal.append("DTEND:").append(DateUtil.iCalDateTime(eventEnd)).append('\n');
    // LOCATION, DESCRIPTION and SUMMARY are always emitted; encode turns a null value into an
    // empty one.
    vCal.append(encode("LOCATION;ENCODING=QUOTED-PRINTABLE:", eventLocation)).append('\n');
    
    vCal.append("TRANSP:OPAQUE").append('\n');   // meaning show as busy (BLOCKED) in org. calendar
    // SEQUENCE is whole seconds since the epoch, e.g. 1700000000123 ms / 1000 = 1700000000. A
    // later call for the same UID therefore carries a higher number and supersedes the earlier
    // one. Two calls within the same second get equal values.
    long seqId = System.currentTimeMillis() / TimeUnit.SECONDS.toMillis(1);
    vCal.append("SEQUENCE:").append(seqId).append('\n');
    // The UID must match between the original invite and its cancellation, so keep this format
    // identical in both paths.
    vCal.append("UID:").append(tradeConfId).append("@").append(SharedProps.getSystemName()).append('\n');
    vCal.append("DTSTAMP:").append(DateUtil.iCalDateTime(DateUtil.today())).append('\n');
    vCal.append(encode("DESCRIPTION;ENCODING=QUOTED-PRINTABLE:", eventDesc)).append('\n');
    
    vCal.append(encode("SUMMARY;ENCODING=QUOTED-PRINTABLE:", eventSummary)).append('\n');

    // Include the status if the event is for deletion
    if (isDelete)
      vCal.append("STATUS:CANCELLED").append('\n');

    vCal.append("PRIORITY:5").append('\n');
    vCal.append("CLASS:PUBLIC").append('\n');   // possible choices: {PUBLIC, PRIVATE}

    vCal.append("END:VEVENT").append('\n');
    vCal.append("END:VCALENDAR").append('\n');

    return vCal.toString();
  }

  // Creates a todo (task) in iCal format.
  // Parameters: entityId           - Identifier used for the task's UID
  //             organizerEmailAddr - Provides e-mail address of who issued the meeting invite
  //             eventDueAt         - Task's due time
  //             eventSummary       - Task's subject (short description)
  //             eventDesc          - Task's body (long description)
  //             attendeeEmailAddr  - Provides e-mail address(es) for attendee(s)
  // Returns   : iCalendar-specs generated "string" of the specifications for the task
  public static String createToDo(long entityId, String organizerEmailAddr, Date eventDueAt,
                                   String eventSummary, String eventDesc,
                                   String[] attendeeEmailAddr)
  {
    StringBuilder vCal = new StringBuilder();

    // start building the calendar properties
    vCal.append("BEGIN:VCALENDAR").append('\n');
    vCal.append("PRODID:-//class_Ical //NONSGML v1.0//EN").append('\n');
    vCal.append("VERSION:2.0").append('\n');
    vCal.append("METHOD:REQUEST").append('\n');

    // build the task information
    vCal.append("BEGIN:VTODO").append('\n');

    // include the attendees if any
    if (attendeeEmailAddr != null && attendeeEmailAddr.length > 0) {
      for(String attendee : attendeeEmailAddr)
        vCal.append(encode("ATTENDEE:", attendee)).append('\n');
    }

    // include the organizer if any
    if (organizerEmailAddr != null && organizerEmailAddr.length() > 0)
      vCal.append("ORGANIZER:").append(organizerEmailAddr).append('\n');

    // Unlike events, a task has no SEQUENCE or STATUS and is always sent with METHOD:REQUEST.
    vCal.append("DUE:").append(DateUtil.iCalDateTime(eventDueAt)).append('\n');
    vCal.append("UID:").append(entityId).append("@").append(SharedProps.getSystemName()).append('\n');
    vCal.append("DTSTAMP:").append(DateUtil.iCalDateTime(DateUtil.today())).append('\n');
    vCal.append(encode("SUMMARY;ENCODING=QUOTED-PRINTABLE:", eventSummary)).append('\n');
    vCal.append(encode("DESCRIPTION;ENCODING=QUOTED-PRINTABLE:", eventDesc)).append('\n');
    vCal.append("END:VTODO").append('\n');

    vCal.append("END:VCALENDAR").append('\n');

    return vCal.toString();
  }

  // maximum field length after which we split items (lines)
  private static final int LINE_LEN_MAX = 76;
  // Encodes the given string data (which can contain characters such as new lines), using the specificed
  // prefix as the iCal field identifier (e.g DESCRIPTION:) where if applicable, the = sign is used as a
  // soft line break.
  private static String encode(String prefix, String data)
  {
    if (data == null)
      data = "";  // this function should work fine

    // The prefix counts toward the line length, so long prefixes leave less room for data on the
    // first line.
    StringBuilder buff = new StringBuilder(prefix);
    int len = buff.length();
    for(int k=0; k < data.length(); k++)
    {
      char ch = data.charAt(k);
      // An escape such as =0D takes 3 output characters. Reserving them before the length check
      // keeps an escape from being split across a soft line break.
      int toBeAddedLen = 3;  // space reserved for encoded character sequence (eg =0D) used later
      // bypass the space if the char doesn't need encoding anyways
      if (!(ch == '\r' || ch == '\n' || ch == '='))
        toBeAddedLen = 1;

      // A break is inserted when the next character would reach the limit, so each broken line
      // holds at most 75 characters plus the trailing '='. Example: with the 34-character SUMMARY
      // prefix, 41 data characters fit before the first "=\n".
      if (len + toBeAddedLen >= LINE_LEN_MAX) {
        // line is getting too long...append the soft line break sequence and reset the length
        buff.append("=\n");
        // The inserted "=\n" is not counted; the new line starts at zero.
        len = 0;
      }
      switch(ch) {
        case '\r': buff.append("=0D"); break;
        case '\n': buff.append("=0A"); break;
        case '=': buff.append("=3D"); break;
        default: buff.append(ch); break;
      }

      // Advance by the encoded width, not by 1, so escapes are measured correctly.
      len += toBeAddedLen;
    }
    return buff.toString();
  }
}
// -----------------------------------------------------------------------------------------------
