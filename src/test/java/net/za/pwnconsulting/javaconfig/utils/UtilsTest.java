/*
 * Exercises the utility classes through their public calls and checks the results against fixed
 * expected values. Each test stands alone and builds its own inputs. Some tests also rely on call
 * order: the XML writer must have a started document before a root is set, and the semaphore
 * rejects releases beyond its initial permits. File-based tests write to temporary files, and the
 * XML test's file is removed when the JVM exits.
 */
package net.za.pwnconsulting.javaconfig.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

import net.za.pwnconsulting.javaconfig.beans.StringCoercions;
import net.za.pwnconsulting.javaconfig.concurrent.Mutex;
import net.za.pwnconsulting.javaconfig.concurrent.Semaphore;
import net.za.pwnconsulting.javaconfig.exceptions.ExceptionHelper;
import net.za.pwnconsulting.javaconfig.exceptions.RuntimeNestedException;
import net.za.pwnconsulting.javaconfig.security.Privilege;
import net.za.pwnconsulting.javaconfig.security.Role;
import net.za.pwnconsulting.javaconfig.security.Roles;
import net.za.pwnconsulting.javaconfig.security.Rule;
import net.za.pwnconsulting.javaconfig.security.RuleFilterHelper;
import net.za.pwnconsulting.javaconfig.security.SimpleACL;
import net.za.pwnconsulting.javaconfig.utils.encryption.EncryptionException;
import net.za.pwnconsulting.javaconfig.utils.encryption.RC4Encryption;
import net.za.pwnconsulting.javaconfig.utils.encryption.SHAHash;
import net.za.pwnconsulting.javaconfig.utils.time.CrontabEntry;
import net.za.pwnconsulting.javaconfig.utils.time.CrontabException;
import net.za.pwnconsulting.javaconfig.utils.xml.AttributeList;
import net.za.pwnconsulting.javaconfig.utils.xml.HugeXMLWriter;
import net.za.pwnconsulting.javaconfig.utils.xml.InvalidStateException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

public class UtilsTest
{
	@Test
	public void stringUtilities() throws Exception
	{
		// The quoted field keeps its comma as part of one value, and the two adjacent commas yield
		// an empty string rather than being skipped, giving four items.
		assertEquals(Arrays.asList(new String[] { "a", "b,c", "", "d" }), StringUtils.convertCSVStringToList("a,\"b,c\",,d"));
		// Pairs are split on ';' and each pair on ','. Both values come back as strings, so the
		// second pair is ("y", "2").
		List vPairs = StringUtils.convertCSVPairStringToPairList("x,1;y,2");
		assertEquals(2, vPairs.size());
		assertEquals("y", ((Pair) vPairs.get(1)).getValue1());
		assertEquals("2", ((Pair) vPairs.get(1)).getValue2());

		// With the last flag false, lines break only at spaces, so no word is cut; each line,
		// including the last, ends with a newline.
		assertEquals("the quick\nbrown fox\njumps\n", StringUtils.wrapString("the quick brown fox jumps", 10, false));
		// With the flag true, a 13-letter word is cut into 10 + 3 characters, and the newline
		// already in the input still starts a new line.
		assertEquals("abcdefghij\nklm\nnext\n", StringUtils.wrapString("abcdefghijklm\nnext", 10, true));
		assertEquals("ab***", StringUtils.justifyString("ab", StringUtils.LEFT_JUSTIFIED, '*', 5));
		assertEquals("***ab", StringUtils.justifyString("ab", StringUtils.RIGHT_JUSTIFIED, '*', 5));
		// 42 padded to width 5 gives three leading zeros.
		assertEquals("00042", StringUtils.formatLeadingZero(Integer.valueOf(42), 5));
		byte[] vData = { 0, 15, -1, 42 };
		// The bytes 15 and -1 check that the encoding covers the whole unsigned range and that
		// decoding restores signed bytes exactly.
		assertArrayEquals(vData, StringUtils.hexDecodeAsBytes(StringUtils.hexEncodeAsString(vData)));
		assertEquals("&lt;b&gt; &amp; x", StringUtils.escapeStringForHTML("<b> & x"));
		List vRows = new ArrayList();
		vRows.add(null);
		vRows.add(Arrays.asList(new String[] { "it's", "x" }));
		// The null row writes nothing, and the quote character inside a value is doubled, so only
		// one line comes out.
		assertEquals("'it''s','x'\n", StringUtils.convertListToCSVString(vRows, '\''));
		// An empty search string leaves the input unchanged.
		assertEquals("abc", StringUtils.replaceAll("abc", "", "-"));
	}

	@Test
	public void hugeXMLWriterWritesWhatDom4jReadsBack() throws Exception
	{
		// A real file is needed because the result is parsed back with dom4j rather than compared
		// as text.
		File vFile = File.createTempFile("huge", ".xml");
		vFile.deleteOnExit();
		HugeXMLWriter vWriter = new HugeXMLWriter();
		try
		{
			// Setting the root before startDocument must throw, which shows the writer enforces
			// its call order.
			vWriter.setRootElement("shop");
			fail();
		}
		catch (InvalidStateException e)
		{
		}
		vWriter.setPrettyPrint(true);
		vWriter.startDocument(vFile);
		vWriter.setRootElement("shop");
		vWriter.startElement("shop", null);
		AttributeList vAttributes = new AttributeList();
		// Quotes and angle brackets in an attribute value must be escaped for the file to parse.
		vAttributes.addAttribute("name", "say \"hi\" <now>");
		vAttributes.addAttribute("id", "7");
		vWriter.startElement("item", vAttributes);
		// An ampersand, an accented letter and a surrogate pair check that text escaping and
		// encoding survive the round trip.
		vWriter.addTextToElement("fish & chips \u00e9 \ud83d\ude00");
		vWriter.endElement("item");
		vWriter.startElement("note", null);
		vWriter.addCDataTextToElement("<raw>");
		vWriter.endElement("note");
		vWriter.writeEmptyElement("empty", null);
		vWriter.endElement("shop");
		// The file is complete only after endDocument, so it is read back only after this call.
		vWriter.endDocument();

		Document vDocument = new SAXReader().read(vFile);
		Element vItem = vDocument.getRootElement().element("item");
		assertEquals("shop", vDocument.getRootElement().getName());
		assertEquals("say \"hi\" <now>", vItem.attributeValue("name"));
		assertEquals("7", vItem.attributeValue("id"));
		// getTextTrim is used because pretty printing may add whitespace around the text.
		assertEquals("fish & chips \u00e9 \ud83d\ude00", vItem.getTextTrim());
		assertEquals("<raw>", vDocument.getRootElement().element("note").getTextTrim());
		assertEquals(0, vDocument.getRootElement().element("empty").elements().size());
	}

	@Test
	public void validation()
	{
		// The second argument says whether a value is required: an empty string passes when it is
		// false and fails when it is true.
		assertTrue(ValidationUtils.isValidEmailAddress("someone@example.com", true));
		assertFalse(ValidationUtils.isValidEmailAddress("not an address", true));
		assertFalse(ValidationUtils.isValidEmailAddress("a@b", true));
		assertTrue(ValidationUtils.isValidEmailAddress("", false));
		assertFalse(ValidationUtils.isValidEmailAddress("", true));
		// The third argument decides whether brackets, spaces and a dash are allowed; with false,
		// only the digits-only form passes.
		assertTrue(ValidationUtils.isValidTelephoneNumber("(021) 555-1234", true, true));
		assertFalse(ValidationUtils.isValidTelephoneNumber("(021) 555-1234", true, false));
		assertTrue(ValidationUtils.isValidTelephoneNumber("0215551234", true, false));
	}

	@Test
	public void crontabEntriesScheduleFromNow() throws Exception
	{
		SimpleDateFormat vFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar vNow = Calendar.getInstance();
		// 2026-12-10 is a Thursday, so the next Monday at 09:00 is the 14th.
		vNow.setTime(vFormat.parse("2026-12-10 19:07"));
		// Fourth case: the 15th is a Tuesday and the next Wednesday is the 16th. The expected 15th
		// shows that a day matches when either the day of month or the weekday field matches.
		String[][] vCases = {
			{ "0 9 * * 1", "2026-12-14 09:00" },
			{ "0 0 1 * *", "2027-01-01 00:00" },
			{ "*/15 * * * *", "2026-12-10 19:15" },
			{ "0 12 15 * 3", "2026-12-15 12:00" },
		};
		for (int i = 0; i < vCases.length; i++)
		{
			// A clone is passed so that vNow stays at the same start time for every case, whatever
			// the call does to its argument.
			Calendar vNext = new CrontabEntry(vCases[i][0]).getNextScheduledDate((Calendar) vNow.clone());
			assertEquals(vCases[i][0], vCases[i][1], vFormat.format(vNext.getTime()));
		}
		// The minute carries into the next hour; a new hour or day starts at its first allowed time
		String[][] vFromCases = {
			{ "*/15 * * * *", "2025-03-05 10:50", "2025-03-05 11:00" },
			{ "0,30 9 * * *", "2025-03-05 08:10", "2025-03-05 09:00" },
			{ "15 9-17 * * 1-5", "2025-03-07 17:20", "2025-03-10 09:15" },
			{ "0,30 9-17 * * 1-5", "2025-03-08 10:10", "2025-03-10 09:00" },
			{ "0 0 31 * *", "2025-04-10 08:00", "2025-04-30 00:00" },
		};
		for (int i = 0; i < vFromCases.length; i++)
		{
			// vNow is reset before each case, so any change a previous call made to it cannot
			// carry over.
			vNow.setTime(vFormat.parse(vFromCases[i][1]));
			Calendar vNext = new CrontabEntry(vFromCases[i][0]).getNextScheduledDate(vNow);
			assertEquals(vFromCases[i][0], vFromCases[i][2], vFormat.format(vNext.getTime()));
		}
		// 61 is past the largest minute, 59, and "a" is not a number; both must fail at
		// construction.
		String[] vInvalid = { "61 * * * *", "a * * * *" };
		for (int i = 0; i < vInvalid.length; i++)
		{
			try
			{
				new CrontabEntry(vInvalid[i]);
				fail(vInvalid[i]);
			}
			catch (CrontabException e)
			{
			}
		}
	}

	@Test
	public void periodsListsBitsAndSerialization() throws Exception
	{
		Period vJanuary = new Period("2026-01-15", "yyyy-MM-dd");
		Period vApril = new Period("2026-04-15", "yyyy-MM-dd");
		// January 15 to April 15 is three months, and the sign follows the order of the two
		// periods.
		assertEquals(3, vJanuary.getMonthsDifference(vApril));
		assertEquals(-3, vApril.getMonthsDifference(vJanuary));
		assertTrue(vJanuary.before(vApril));
		assertTrue(new Period("2026-02-01", "yyyy-MM-dd").between(vJanuary, vApril));
		// Two dates in the same month make one set element, so period equality and hashing go by
		// month, not day.
		assertEquals(1, new HashSet(Arrays.asList(new Period[] { vJanuary, new Period("2026-01-02", "yyyy-MM-dd") })).size());

		List vA = new ArrayList(Arrays.asList(new String[] { "a", "b", "b", "c" }));
		List vB = new ArrayList(Arrays.asList(new String[] { "b", "d" }));
		// Duplicates are removed while first-seen order is kept.
		assertEquals(Arrays.asList(new String[] { "a", "b", "c" }), ListUtils.makeUniqueList(vA));
		assertEquals(Arrays.asList(new String[] { "b" }), ListUtils.makeUniqueList(ListUtils.intersection(vA, vB)));
		List vUnion = ListUtils.makeUniqueList(ListUtils.union(vA, vB));
		Collections.sort(vUnion);
		assertEquals(Arrays.asList(new String[] { "a", "b", "c", "d" }), vUnion);
		// difference keeps items of the first list that are absent from the second, so both copies
		// of "b" go.
		assertEquals(Arrays.asList(new String[] { "a", "c" }), ListUtils.difference(vA, vB));

		List vBits = Utils.convertIntegerToListOfBitValues(10);
		// 10 is binary 1010, so the set bits have values 2 and 8.
		assertEquals(Arrays.asList(new Integer[] { Integer.valueOf(2), Integer.valueOf(8) }), vBits);
		assertEquals(10, Utils.convertListOfBitValuesToInteger(vBits));
		// A bit above 31 checks that the conversion works in long and does not truncate to int.
		assertEquals((1L << 40) | 2, Utils.convertListOfBitValuesToInteger(Utils.convertIntegerToListOfBitValues((1L << 40) | 2)));
		assertEquals(Arrays.asList(new String[] { "a" }), ListUtils.makeUniqueList(Arrays.asList(new String[] { "a", "a" })));
		Pair vPair = (Pair) Utils.deserializeObject(Utils.serializeObject(new Pair("k", "v")));
		assertEquals("k=v", vPair.getValue1() + "=" + vPair.getValue2());
	}

	@Test
	public void zipDirStoresRelativeEntries() throws Exception
	{
		// The temp file is deleted only to reserve a unique path, which mkdirs then creates as a
		// directory.
		File vBase = File.createTempFile("zipbase", "");
		vBase.delete();
		File vSub = new File(vBase, "docs");
		vSub.mkdirs();
		FileWriter vWriter = new FileWriter(new File(vSub, "a.txt"));
		vWriter.write("A");
		vWriter.close();
		File vZip = File.createTempFile("out", ".zip");
		// Passing the zipped directory itself as the base makes entry names relative to it.
		ZipUtil.zipDir(vBase, vZip, vBase);

		ZipFile vZipFile = new ZipFile(vZip);
		Enumeration vEntries = vZipFile.entries();
		// The single entry is the file path; no entry is expected for the docs directory itself.
		assertEquals("docs/a.txt", vEntries.nextElement().toString());
		assertFalse(vEntries.hasMoreElements());
		vZipFile.close();
	}

	@Test
	public void semaphoreAndMutex() throws Exception
	{
		Semaphore vSemaphore = new Semaphore(1);
		vSemaphore.acquire();
		// With the one permit taken, a timed attempt must fail after waiting 50 ms.
		assertFalse(vSemaphore.attempt(50));
		vSemaphore.release();
		assertTrue(vSemaphore.attempt(50));
		vSemaphore.release();
		try
		{
			// Releasing a second time would raise the count above the initial 1, which must throw.
			vSemaphore.release();
			fail();
		}
		catch (IllegalStateException e)
		{
		}

		Mutex vMutex = new Mutex();
		vMutex.acquire();
		assertFalse(vMutex.attempt(50));
		vMutex.release();
		// After release the mutex can be taken again by a timed attempt.
		assertTrue(vMutex.attempt(50));
	}

	@Test
	public void rc4AndSHA() throws Exception
	{
		RC4Encryption vRC4 = new RC4Encryption();
		try
		{
			// An empty key is rejected at init with a fixed message.
			vRC4.init("");
			fail();
		}
		catch (EncryptionException e)
		{
			assertEquals("Key not specified", e.getMessage());
		}
		vRC4.init("key");
		String vEncrypted = vRC4.encryptData("secret");
		assertEquals("secret", vRC4.decryptData(vEncrypted));
		assertTrue(new SHAHash().makeHash("abc").matches("[0-9A-F]{40}"));
		// A fixed digest for "abc" checks the actual hash value and its uppercase hex form, not
		// just the length.
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", new SHAHash().makeHash("abc"));
		try
		{
			// Plain ASCII encrypts, but a string with a euro sign must be refused.
			vRC4.encryptData("5 \u20ac");
			fail();
		}
		catch (EncryptionException e)
		{
		}
	}

	@Test
	public void ruleFilterHelperAppliesACLs() throws Exception
	{
		Roles vRoles = new Roles();
		// The clerk role has id 1 and the boss role id 2; the lists below pass these ids as a
		// user's roles.
		vRoles.addRole(new Role("clerk", 1, true, new ArrayList(Arrays.asList(new Privilege[] { new Privilege("read", 1) }))));
		vRoles.addRole(new Role("boss", 2, true, new ArrayList(Arrays.asList(new Privilege[] { new Privilege("approve", 2) }))));
		List vClerk = Arrays.asList(new Integer[] { Integer.valueOf(1) });
		List vBoss = Arrays.asList(new Integer[] { Integer.valueOf(2) });

		SimpleACL vDenyClerks = new SimpleACL();
		vDenyClerks.setAllowByDefault(true);
		// Allow by default, with a deny rule for role 1, blocks only the clerk.
		vDenyClerks.addRule(new Rule(1, Rule.RULE_DENY));
		assertFalse(RuleFilterHelper.applyRulesToRoles(vClerk, vRoles, vDenyClerks));
		assertTrue(RuleFilterHelper.applyRulesToRoles(vBoss, vRoles, vDenyClerks));

		SimpleACL vAllowBosses = new SimpleACL();
		vAllowBosses.setAllowByDefault(false);
		// Deny by default, with an allow rule for role 2, admits only the boss.
		vAllowBosses.addRule(new Rule(2, Rule.RULE_ALLOW));
		assertFalse(RuleFilterHelper.applyRulesToRoles(vClerk, vRoles, vAllowBosses));
		assertTrue(RuleFilterHelper.applyRulesToRoles(vBoss, vRoles, vAllowBosses));
		// The string overload checks the privilege name held by the user's roles.
		assertTrue(RuleFilterHelper.applyRulesToRoles(vBoss, vRoles, "approve"));
	}

	@Test
	public void exceptionHelperAndCoercions() throws Exception
	{
		String vTrace = ExceptionHelper.getFullStackTrace(new RuntimeNestedException("outer", new IllegalStateException("the root")));
		// The root cause's message appears in the trace, so nested causes are included.
		assertTrue(vTrace.contains("the root"));

		StringCoercions vCoercions = new StringCoercions();
		SimpleDateFormat vFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date vDate = vFormat.parse("2026-12-10 19:07:05");
		// A SQL date prints with no time part, while the timestamp below keeps seconds.
		assertEquals("2026-12-10", vCoercions.coerceValueToString(new java.sql.Date(vDate.getTime())));
		assertEquals("2026-12-10 19:07:05", vCoercions.coerceValueToString(new java.sql.Timestamp(vDate.getTime())));
		// Trailing zeros are dropped from decimals.
		assertEquals("12.5", vCoercions.coerceValueToString(new BigDecimal("12.50")));
		// A value with 19 significant digits prints in full and in plain notation, which a double
		// conversion could not give.
		assertEquals("12345678901234567.89", vCoercions.coerceValueToString(new BigDecimal("12345678901234567.89")));
	}
}
