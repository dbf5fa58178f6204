// Stand-in for the host framework's class: only what the bridge calls.
package MITI.util;

/**
 * Splits a text at each ';' that no '\' escapes, undoing the escapes in the tokens.
 */
public class EscapedStringTokenizer
{
	private String text;
	private int position;

	public EscapedStringTokenizer(String text)
	{
		this.text = text;
		this.position = 0;
	}

	/**
	 * Returns the next token, "" for an empty one, or null once the text is used up.
	 */
	public String getNextToken()
	{
		if (position > text.length())
			return null;

		StringBuffer token = new StringBuffer();

		while (position < text.length())
		{
			char currChar = text.charAt(position++);
			if (currChar == ';')
				return token.toString();
			if (currChar == '\\' && position < text.length())
				currChar = text.charAt(position++);
			token.append(currChar);
		}

		position++;
		return token.toString();
	}

	/**
	 * Puts '\' before every ';' and '\' of the text.
	 */
	public static String escapeChar(String text)
	{
		StringBuffer escaped = new StringBuffer();

		for (int i = 0; i < text.length(); i++)
		{
			char currChar = text.charAt(i);
			if (currChar == ';' || currChar == '\\')
				escaped.append('\\');
			escaped.append(currChar);
		}

		return escaped.toString();
	}
}
