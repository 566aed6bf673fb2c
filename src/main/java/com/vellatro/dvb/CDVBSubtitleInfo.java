package com.vellatro.dvb;

/**
 * This is a class of subtitle information.<br>
 * It contains two elements:<br>
 * subtNum:  the total number of subtitle languages.<br>
 * Lang:  the language description table.<br>
 * @see CDVBAudioInfo
 * @ingroup GroupDVBAPI_OUTDATATYPES_Others
 */
class CDVBSubtitleInfo
{
	/**
	 * Stored separately from Lang, so code reading the table should not assume this equals
	 * Lang.length.
	 */
	int		subtNum;
/**<
 * 字幕语言总数目.<br>
 */
	String[]  Lang;
/**<
 * 字幕语言表.<br>
 * 字幕语言表中的字幕语言记录所有该字幕PID的subtitle_descriptor中的元素ISO_639_language_code.<br>
 * 两个字符表达字幕的语言。<br>
 */
}
