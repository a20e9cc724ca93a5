/*
 * Builds the text of a vCard 3.0 work contact from plain strings, with today's date as its
 * revision stamp. The name and address lines are always written, with an empty value for each null
 * part, while the title, organization, email and phone lines are written only when their argument
 * is non-null. Every line but the last ends with '\n'.
 */
package com.rb.util.formats;

import com.rb.util.core.DateUtil;

// vCard class
// -----------------------------------------------------------------------------------------------
public final class VCard
{
  public static String createCard(String firstName, String middleName, String lastName,
                                  String title, String companyName,
                                  String address1, String address2, String city, String state,
                                  String zipCode, String country,
                                  String email, String phone, String mobilePhone, String fax)
  {
    // Null parts are replaced by this empty string so the ';' separators of the N and ADR lines
    // keep every field in its position.
    final String DUMMY = "";

    StringBuilder buff = new StringBuilder();
    buff.append("BEGIN:VCARD").append('\n');
    buff.append("VERSION:3.0").append('\n');
    buff.append("CLASS:PUBLIC").append('\n');
    buff.append("PRODID:-//class_vcard //NONSGML Version 1//EN").append('\n');
    buff.append("REV:").append(DateUtil.isoDateShort(DateUtil.today())).append('\n');

    // Full name
    buff.append("FN:").append((firstName == null) ? DUMMY : firstName).append(' ').append((lastName == null) ? DUMMY : lastName).append('\n');
    // N lists the parts as last;first;middle, so lastName "Doe", firstName "Jane" and a null
    // middleName give "N:Doe;Jane;".
    buff.append("N:").append((lastName == null) ? DUMMY : lastName).append(';').append(
        (firstName == null) ? DUMMY : firstName).append(';').append(
        (middleName == null) ? DUMMY : middleName).append('\n');

    // Only null skips the line; an empty title still writes a bare "TITLE:".
    if (title != null)
      buff.append("TITLE:").append(title).append('\n');
    if (companyName != null)
      buff.append("ORG:").append(companyName).append('\n');

    // Address
    buff.append("ADR;TYPE=work:").append(";;").append((address1 == null) ? DUMMY : address1).append(
        (address2 == null) ? DUMMY : (" " + address2)).append(';').append(
        (city == null) ? DUMMY : city).append(';').append(
        (state == null) ? DUMMY : state).append(';').append(
        (zipCode == null) ? DUMMY : zipCode).append(';').append(
        (country == null) ? DUMMY : country).append('\n');

    // Contact info
    if (email != null)
      buff.append("EMAIL;TYPE=internet,pref:").append(email).append('\n');
    if (phone != null)
      buff.append("TEL;TYPE=work,voice:").append(phone).append('\n');
    if (mobilePhone != null)
      buff.append("TEL;TYPE=cell,voice:").append(mobilePhone).append('\n');
    if (fax != null)
      buff.append("TEL;TYPE=fax,work:").append(fax).append('\n');

    // Unlike every other line, the closing line gets no '\n', so callers that join cards must add
    // their own separator.
    buff.append("END:VCARD");
    return buff.toString();
  }
}
// -----------------------------------------------------------------------------------------------
