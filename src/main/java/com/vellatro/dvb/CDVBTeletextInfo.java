package com.vellatro.dvb;

/**
 * This is a class of teletext information.<br>
 * It contains only a single element, Language.<br>
 * @see CDVBAudioInfo
 * @ingroup GroupDVBAPI_OUTDATATYPES_Others
 */
class CDVBTeletextInfo
{
	/**
	 * Two-character language string; pid and the teletext type, page and magazine numbers below
	 * are plain ints with no range checks.
	 */
	String	Language;
/**< 表达电视文本语言的字串，2个字符长度.<br>*/

	int	pid;

	/**
	 * 电视文本类型.<br>
	 * 0x1:初始电视文本页<br>
	 * 0x2:电视文本子标题页<br>
	 * 0x3:附加信息页<br>
	 * 0x4:将电视文本页表达为节目预告<br>
	 * 0x5:将电视文本页表达为定时信号<br>
	 * 0x6:将电视文本页表达为未寻址电视文本<br>
	 * 0x7:将电视文本页表达为受加密的隐藏页<br>
	 */
	int teletext_type;

	/**
	 * 8比特二进制编码页号<br>
	 */
	int teletext_page_number;

	/**
	 * 3比特二进制编码杂志号<br>
	 */
	int teletext_magazine_number;
}
