/*
 * Prints generated source snippets to standard output: one byte-array constant per packet key,
 * then a packet-type list in two forms, Go const/iota lines and Java enum constants with an ID and
 * a lowercase name. main runs the key generator for each name, then the packet-type generator.
 */
package com.misalix.net;

import java.util.Locale;

public class GenHelper
{
    static void genPacketKeyBytes(String key)
	{
        StringBuilder sb = new StringBuilder();
        // For "Score" this prints: static final byte []k_score = {'S', 'c', 'o', 'r', 'e', };
        sb.append("static final byte []").append("k_").append(key.toLowerCase(Locale.US)).append(" = {");
        for ( int i = 0, n = key.length(); i < n; ++i ) {
            char c = key.charAt(i);
            sb.append('\'').append(c).append('\'').append(", ");
        }
        sb.append("};");
        System.out.println(sb);
    }

    static void genPacketType()
	{
        String ss[] = {
"CLIENT_HELLO",
"SERVER_HELLO",
"PING",
"PONG",
"REDIRECT",
"MATCH_REQ",
"MATCH_PENDING",
"MATCH_START",
"MATCH_RESULT",
"MATCH_CANCEL",
"MATCH_CANCELED",
"MATCH_SNAP_DATA",
"DISCONNECT",
        };

        String ss_last[] = {
            "ERROR_CODE",
            "ADD_LAST",
        };

        StringBuilder sb = new StringBuilder();
        StringBuilder sbJava = new StringBuilder();

        String s0 = ss[0];
        // Only the first Go entry carries 1 +iota, so the later names count on from it; the Java
        // IDs use i+1 to match, giving CLIENT_HELLO 1 through DISCONNECT 13.
        sb.append("const (\n").append(s0).append(" PACKET_TYPE = 1 +iota\n");
        sbJava.append(s0).append("(1, \"").append(s0.toLowerCase(Locale.US)).append("\")\n");

        for ( int i = 1, n = ss.length; i < n; ++i ) {
            String s = ss[i];
            sb.append(s).append("\n");
            sbJava.append(", ").append(s).append("(").append(i+1).append(", \"").append(s.toLowerCase()).append("\")\n");
        }

        sb.append('\n');
        sbJava.append('\n');

        int last_start_value = 32767;
        // Tail entries are numbered up to 32767, the largest short: k starts at 32767 minus
        // (length - 1) and walks the array backwards, so ADD_LAST gets 32766 and ERROR_CODE gets
        // 32767.
        for ( int i = ss_last.length - 1, k = last_start_value - i; i >= 0; --i, ++k ) {
            String s = ss_last[i];
            sb.append(s).append(" PACKET_TYPE = ").append(k).append("\n");
            sbJava.append(", ").append(s).append("(").append(k).append(", \"").append(s.toLowerCase()).append("\")\n");
        }
        sb.append(")\n");
        sbJava.append(";\n");
        System.out.println(sb);
        System.out.println(sbJava);
    }

    void genSubErrorCode()
    {
        String ss[] = {
                "ERR_NO_HELLO",
                "ERR_REQ_IN_FIGHTING",
        };
    }

    public static void main(String[] args)
    {
        String []ss = {
                "Version",
                "Username",
                "SpinnerID",
                "Score",
                "Speed",
                "Last",
                "ErrCode",
                "Reason",
        };
        for ( String s: ss ) {
            genPacketKeyBytes(s);
        }

        genPacketType();
    }

}
