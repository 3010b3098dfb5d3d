package com.dorvodor.i18n;

/**
 * A <code>UILabel</code> represents a (potentially) mnemonic enabled user
 * interface element label in parsed form. The label is parsed once at
 * construction; the parsed text, the mnemonic key code and the position of
 * the mnemonic character in the parsed text can then be read.
 * 
 * An ampersand ('&amp;') marks the character following it as the mnemonic.
 * Only the first marked character is used as the mnemonic. A doubled
 * ampersand and the character entities <code>&amp;gt;</code>,
 * <code>&amp;lt;</code>, <code>&amp;amp;</code>, <code>&amp;copy;</code>
 * and <code>&amp;#</code> are kept as literal text.
 */
public class UILabel {
	private String mnemonicCache = null;
	private String stringWithoutMnemonic = null;
	private int mnemonic = -1;
	private int mnemonicPosition = -1;

	public int getMnemonic() {
		return this.mnemonic;
	}
	
	public int getMnemonicPosition() {
		return this.mnemonicPosition;
	}
	
	public String getLabelWithoutMnemonic() {
		return this.stringWithoutMnemonic;
	}
	
	/**
	 * Constructs a new <code>UILabel</code> from the given label.
	 * The label is parsed character by character, looking for '&amp;'
	 * characters that mark the mnemonic. Marking ampersands are removed
	 * from the parsed label; escaped ampersands and character entities
	 * are kept.
	 * 
	 * @param label the raw label or string that is to be parsed.
	 */
	public UILabel(String label) {
		// Parsing builds the text into this buffer; the mnemonic position is an index into it, not
		// into the raw label.
		StringBuffer parsedLabel = new StringBuffer();
		this.mnemonic = -1;
		this.mnemonicPosition = -1;
		this.stringWithoutMnemonic = null;
		
		if (null != label) {
			// Set by a marking ampersand and cleared after the next character, so "&&" yields one
			// literal '&' and no mnemonic.
			boolean foundAmpersand = false;
			
			for (int i = 0, len = label.length(); i < len; i++) {
				if ('&' == label.charAt(i)) {
					/* 
					 * Handle the case where the '&' is "escaped"
					 * -OR- if this is the 2nd '&' in a row, treat it like
					 * every other character.
					 */
					if (foundAmpersand || 
							((i + 3 < len) && ("&gt;".equals(label.substring(i, i + 4)))) || 
							((i + 3 < len) && ("&lt;".equals(label.substring(i, i + 4)))) || 
							((i + 4 < len) && ("&amp;".equals(label.substring(i, i + 5)))) || 
							((i + 5 < len) && ("&copy;".equals(label.substring(i, i + 6)))) || 
							((i + 1 < len) && ("&#".equals(label.substring(i, i + 2))))) {
						// Only the '&' is appended here; the rest of the entity is copied by later
						// iterations as ordinary characters.
						parsedLabel.append(label.substring(i, i + 1));
						foundAmpersand = false;
						continue;
					}
					
					foundAmpersand = true;
				}
				else {
					if (foundAmpersand) {
						String mnemonicString = label.substring(i, i + 1);
						
						parsedLabel.append(mnemonicString);
						// Only the first marked character sets the key code; later marked
						// characters are kept as plain text.
						if (-1 == this.mnemonic) {
							this.mnemonic = MnemonicUtil.getKeyMapping("VK_" + mnemonicString.toUpperCase());
						}
						if (-1 == this.mnemonicPosition) {
							// Length minus one is the index of the character just appended, e.g.
							// "Sa&ve" gives position 2.
							this.mnemonicPosition = parsedLabel.length() - 1;
						}
					}
					else {
						parsedLabel.append(label.substring(i, i + 1));
					}
					foundAmpersand = false;
				}
			}
		}
		
		// A null label yields an empty string, with mnemonic and position both -1.
		this.stringWithoutMnemonic = parsedLabel.toString();
	}
}
