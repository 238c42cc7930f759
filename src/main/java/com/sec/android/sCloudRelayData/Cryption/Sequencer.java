/*
 * Encrypts and decrypts strings through SimpleCrypto, using a key built from a chain of derivation
 * steps. encryptData and decryptData run the same chain: returnMasterKey yields a hex master-key
 * string, creating the shared static seed mSeed if it is null. That string and sKey go to
 * sequenceGenerator, which returns a 16-character hex sequence. keyGenerator then looks up each of
 * the sequence's eight hex pairs in keyTable and joins the results into the key handed to
 * SimpleCrypto. mSeed is kept across calls and instances until dumpKey clears it, and keyTable is
 * filled once when the class loads.
 */
package com.sec.android.sCloudRelayData.Cryption;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Has no instance fields, so all instances share mSeed and keyTable and see each other's seed
 * changes.
 */
public class Sequencer {

	private static final String TAG = "Sequencer";
	private static final boolean debug = false;

	/**
	 * Key size in bits passed to KeyGenerator.init when the master key is made.
	 */
	private static final int encryptionLevel = 256;
	/**
	 * Public and static, so every instance and any outside code reads and writes the same seed
	 * bytes; null means the next encrypt or decrypt call draws 32 fresh bytes in returnMasterKey.
	 */
	public static byte[] mSeed;
	
	/**
	 * keyGenerator joins eight of these decimal strings into the cipher key, so changing any entry
	 * changes every key that uses it and stops text encrypted before the change from decrypting.
	 */
	private static HashMap<String, String> keyTable = new HashMap<String, String>();
	/**
	 * Puts all 256 two-digit lowercase hex strings from 00 to ff in the table, so any pair of
	 * lowercase hex digits finds an entry.
	 */
	static //Initialize Key Table
	{
		keyTable.put("00", "9183900165821025807");
		keyTable.put("01", "-8147895064802554541");
		keyTable.put("02", "2824876242303225594");
		keyTable.put("03", "7722578855079417430");
		keyTable.put("04", "-5024739976539913319");
		keyTable.put("05", "1455389237858062102");
		keyTable.put("06", "2925384596845039259");
		keyTable.put("07", "-6304219881732827086");
		keyTable.put("08", "2844373584523763883");
		keyTable.put("09", "-4567195746804825262");
		keyTable.put("0a", "-4723060006292760160");
		keyTable.put("0b", "8950002249608719897");
		keyTable.put("0c", "-7129346633501107576");
		keyTable.put("0d", "2253626032358928006");
		keyTable.put("0e", "-7038752868887855444");
		keyTable.put("0f", "2069832624041820394");
		keyTable.put("10", "-5541089439643521805");
		keyTable.put("11", "768909777716785611");
		keyTable.put("12", "-384033772346999761");
		keyTable.put("13", "9166246230549537654");
		keyTable.put("14", "-6755732770937332799");
		keyTable.put("15", "4716198641682977965");
		keyTable.put("16", "5299501649056179971");
		keyTable.put("17", "2127813680321860364");
		keyTable.put("18", "1374354784323834075");
		keyTable.put("19", "-7275615418869127887");
		keyTable.put("1a", "-6907217246950889438");
		keyTable.put("1b", "-3116098751413834216");
		keyTable.put("1c", "2409928400309595498");
		keyTable.put("1d", "-604871815530021301");
		keyTable.put("1e", "1900637372480207838");
		keyTable.put("1f", "-6284628667071229055");
		keyTable.put("20", "3265796538373693792");
		keyTable.put("21", "-252667759694604642");
		keyTable.put("22", "7854177942058830903");
		keyTable.put("23", "343156116235942945");
		keyTable.put("24", "2111545106650874766");
		keyTable.put("25", "3637650915803699218");
		keyTable.put("26", "-8574718184052212190");
		keyTable.put("27", "5434140078143740242");
		keyTable.put("28", "407368623224260635");
		keyTable.put("29", "5656673831986812134");
		keyTable.put("2a", "-2508772606921899143");
		keyTable.put("2b", "-911557786483387140");
		keyTable.put("2c", "-8732953107764902991");
		keyTable.put("2d", "367189975739269114");
		keyTable.put("2e", "-7844760336291401264");
		keyTable.put("2f", "1622094047248342177");
		keyTable.put("30", "-1305152391555324789");
		keyTable.put("31", "6099146426569022496");
		keyTable.put("32", "-1773662678933785738");
		keyTable.put("33", "-3077147536647203827");
		keyTable.put("34", "4146436929549951555");
		keyTable.put("35", "-2444599796867688290");
		keyTable.put("36", "7495649410470394819");
		keyTable.put("37", "4770941382806162160");
		keyTable.put("38", "-3257707146005483846");
		keyTable.put("39", "7520225864670319849");
		keyTable.put("3a", "-6913563144828690599");
		keyTable.put("3b", "2344225281999776845");
		keyTable.put("3c", "-4042024741881230011");
		keyTable.put("3d", "5104536145600354537");
		keyTable.put("3e", "7047247669428067989");
		keyTable.put("3f", "1510296949500681924");
		keyTable.put("40", "9144316522336935250");
		keyTable.put("41", "1269713249734919864");
		keyTable.put("42", "-5690759219620404636");
		keyTable.put("43", "8574258786965908482");
		keyTable.put("44", "72485276691190396");
		keyTable.put("45", "874879757845913793");
		keyTable.put("46", "8382625187388524659");
		keyTable.put("47", "-8730825015259414801");
		keyTable.put("48", "-4087068343046873598");
		keyTable.put("49", "-1332542490828127130");
		keyTable.put("4a", "-3076011160424321417");
		keyTable.put("4b", "-5477413351593752524");
		keyTable.put("4c", "9022720091226224520");
		keyTable.put("4d", "-1539743659273798729");
		keyTable.put("4e", "-7954601504059100881");
		keyTable.put("4f", "7618894215814910545");
		keyTable.put("50", "-1763072642492889553");
		keyTable.put("51", "-2067291315191335526");
		keyTable.put("52", "1846066677612050114");
		keyTable.put("53", "4454445608195752012");
		keyTable.put("54", "-7626650201972389519");
		keyTable.put("55", "6032654656069111071");
		keyTable.put("56", "1813243484366619173");
		keyTable.put("57", "-3936374268276328130");
		keyTable.put("58", "44518187715725793");
		keyTable.put("59", "-1464694415056935711");
		keyTable.put("5a", "8187632407386034480");
		keyTable.put("5b", "-2824496410727725711");
		keyTable.put("5c", "3167302214312876449");
		keyTable.put("5d", "-6025516356834660264");
		keyTable.put("5e", "-366719752345965926");
		keyTable.put("5f", "6815628335863111308");
		keyTable.put("60", "-5765327610255423667");
		keyTable.put("61", "2583165565627555122");
		keyTable.put("62", "2736065244378401791");
		keyTable.put("63", "-7284514194128378262");
		keyTable.put("64", "-3577636628896490878");
		keyTable.put("65", "8330109858825033558");
		keyTable.put("66", "3952188164718401748");
		keyTable.put("67", "-8942067403464059556");
		keyTable.put("68", "8938488056075613121");
		keyTable.put("69", "-337743922232283999");
		keyTable.put("6a", "8276574666310870535");
		keyTable.put("6b", "465903031218904400");
		keyTable.put("6c", "-1126315985455796770");
		keyTable.put("6d", "5421282785699103001");
		keyTable.put("6e", "-3474926369317183643");
		keyTable.put("6f", "5251034825853340130");
		keyTable.put("70", "959422516727396848");
		keyTable.put("71", "5949520931101460339");
		keyTable.put("72", "1364962515661370192");
		keyTable.put("73", "40672153378930091");
		keyTable.put("74", "-9079149957132830932");
		keyTable.put("75", "1663665403765351621");
		keyTable.put("76", "-4845453794321785606");
		keyTable.put("77", "906937758821715580");
		keyTable.put("78", "2349737748445212679");
		keyTable.put("79", "8037101887046516551");
		keyTable.put("7a", "-4993939344068592161");
		keyTable.put("7b", "-6923782514736385283");
		keyTable.put("7c", "7784867310025516163");
		keyTable.put("7d", "3478571986667921725");
		keyTable.put("7e", "-8326379351133115705");
		keyTable.put("7f", "-3326555316573375211");
		keyTable.put("80", "-8930323730575460156");
		keyTable.put("81", "6312282143696965022");
		keyTable.put("82", "-7195712293651666130");
		keyTable.put("83", "-5833939598198026265");
		keyTable.put("84", "-1007175072884419826");
		keyTable.put("85", "5070652406993293895");
		keyTable.put("86", "8230015475963302899");
		keyTable.put("87", "-8243558904626319971");
		keyTable.put("88", "-5376068476835959809");
		keyTable.put("89", "-8678886567580278801");
		keyTable.put("8a", "66464397316574023");
		keyTable.put("8b", "-2619130486384309251");
		keyTable.put("8c", "-1736695660444905573");
		keyTable.put("8d", "176510523796590567");
		keyTable.put("8e", "-5986469090636455472");
		keyTable.put("8f", "6157989762471302271");
		keyTable.put("90", "2197805698885132212");
		keyTable.put("91", "5829395788621294537");
		keyTable.put("92", "2274065775401201986");
		keyTable.put("93", "-2040416106733007175");
		keyTable.put("94", "4368256318503734655");
		keyTable.put("95", "8545275323917694146");
		keyTable.put("96", "-7570401358543952259");
		keyTable.put("97", "5779469142476363096");
		keyTable.put("98", "-4375872719334080315");
		keyTable.put("99", "7990803865023943175");
		keyTable.put("9a", "4499492438234918154");
		keyTable.put("9b", "6047267083915103383");
		keyTable.put("9c", "5460818005094328241");
		keyTable.put("9d", "-8733003817355710373");
		keyTable.put("9e", "4117136138533795396");
		keyTable.put("9f", "-7623237867174631406");
		keyTable.put("a0", "-5914839319388474992");
		keyTable.put("a1", "-1282181038634364810");
		keyTable.put("a2", "-3233031623279115204");
		keyTable.put("a3", "430030303503996124");
		keyTable.put("a4", "1427485382806618915");
		keyTable.put("a5", "4894663755828997621");
		keyTable.put("a6", "-4169378863447655872");
		keyTable.put("a7", "2931446945585967167");
		keyTable.put("a8", "1436094830113106579");
		keyTable.put("a9", "-6210670816920797150");
		keyTable.put("aa", "-7200954872225204429");
		keyTable.put("ab", "444732576601317954");
		keyTable.put("ac", "5958213054689581424");
		keyTable.put("ad", "1295380314257685319");
		keyTable.put("ae", "3273376429527912891");
		keyTable.put("af", "5430306056973445147");
		keyTable.put("b0", "8234285741189662039");
		keyTable.put("b1", "3504715885034089464");
		keyTable.put("b2", "-7001273330642137175");
		keyTable.put("b3", "2036925883445117049");
		keyTable.put("b4", "-2807311862787957527");
		keyTable.put("b5", "5413068036673238174");
		keyTable.put("b6", "-2087215928263860131");
		keyTable.put("b7", "6449380065587933661");
		keyTable.put("b8", "-5387675870083701415");
		keyTable.put("b9", "-1903813281711063378");
		keyTable.put("ba", "4016843708929767671");
		keyTable.put("bb", "-1300205725891757045");
		keyTable.put("bc", "26987871337268064");
		keyTable.put("bd", "-8145938725883013069");
		keyTable.put("be", "8227280752336390301");
		keyTable.put("bf", "-2515157474384786472");
		keyTable.put("c0", "-8647855526673167151");
		keyTable.put("c1", "4477271260672193094");
		keyTable.put("c2", "-5137090761576127499");
		keyTable.put("c3", "-5212448353115606436");
		keyTable.put("c4", "-6456050030927964197");
		keyTable.put("c5", "7815666904534797301");
		keyTable.put("c6", "-1164598531698203624");
		keyTable.put("c7", "1373332214025451917");
		keyTable.put("c8", "2256538727976312619");
		keyTable.put("c9", "8154179053784301626");
		keyTable.put("ca", "7603480372751649411");
		keyTable.put("cb", "-7336304787963260356");
		keyTable.put("cc", "6088905661505580604");
		keyTable.put("cd", "-948196629861474973");
		keyTable.put("ce", "2704469129220245920");
		keyTable.put("cf", "-705716869697990632");
		keyTable.put("d0", "-6399310287461319428");
		keyTable.put("d1", "-7423857795006549866");
		keyTable.put("d2", "-7801784427082950597");
		keyTable.put("d3", "6283912792641062046");
		keyTable.put("d4", "2908332517364710398");
		keyTable.put("d5", "6436037202147641490");
		keyTable.put("d6", "-8337612726639876588");
		keyTable.put("d7", "3487263547205356602");
		keyTable.put("d8", "-7117393347537516397");
		keyTable.put("d9", "6986567546204716273");
		keyTable.put("da", "-6665868890103671339");
		keyTable.put("db", "-7865593828547505819");
		keyTable.put("dc", "-4916674717768621981");
		keyTable.put("dd", "-9018364871105216788");
		keyTable.put("de", "-6710854717669755627");
		keyTable.put("df", "-7341286998011482996");
		keyTable.put("e0", "3660102100322517511");
		keyTable.put("e1", "8782153227094557402");
		keyTable.put("e2", "-4576720263585918828");
		keyTable.put("e3", "-1636679101562779528");
		keyTable.put("e4", "-6927180668240108503");
		keyTable.put("e5", "6948287167148870230");
		keyTable.put("e6", "-5631291387885915723");
		keyTable.put("e7", "-7699270456155161250");
		keyTable.put("e8", "3254775968343561972");
		keyTable.put("e9", "-692516541769796313");
		keyTable.put("ea", "-8919541511276934808");
		keyTable.put("eb", "699542893017698446");
		keyTable.put("ec", "3669190737998169943");
		keyTable.put("ed", "2530563206158467683");
		keyTable.put("ee", "5911996165648969453");
		keyTable.put("ef", "-5766734793719290345");
		keyTable.put("f0", "-1062012149938116022");
		keyTable.put("f1", "-8603510507201516939");
		keyTable.put("f2", "1860167766922174911");
		keyTable.put("f3", "-6590403077367327476");
		keyTable.put("f4", "-2417667066157320794");
		keyTable.put("f5", "7326076818331761275");
		keyTable.put("f6", "-5354223769465925182");
		keyTable.put("f7", "-765694488174638434");
		keyTable.put("f8", "4406541584241603822");
		keyTable.put("f9", "-8832899685923061925");
		keyTable.put("fa", "-4611970288439049588");
		keyTable.put("fb", "4399551891809642343");
		keyTable.put("fc", "5958492738496691007");
		keyTable.put("fd", "5887451154672828242");
		keyTable.put("fe", "-8423728549272968692");
		keyTable.put("ff", "6175764340922986234");
	}
	
	
	/**
	 * sKey must not be zero, because returnMasterKey and sequenceGenerator both take i % sKey,
	 * which then throws ArithmeticException.
	 */
	public String encryptData(String mData, int sKey)
	{
		String cSeq = "";  //Sequence
		String cKey = "";  //Key
		String masterKey = ""; //MasterKey
		
		// Both branches pass mSeed's current value; when it is null, returnMasterKey draws a new
		// seed and stores it in mSeed as a side effect.
		if (mSeed == null)
			masterKey = returnMasterKey(sKey, null);
		else
			masterKey = returnMasterKey(sKey, mSeed);
		
		// When SHA1PRNG is available, sequenceGenerator returns exactly 16 hex characters, which
		// keyGenerator needs.
		cSeq = sequenceGenerator(sKey, masterKey);
		
		cKey = keyGenerator(cSeq);
		
		String encrypted = "";
		try {
			// cKey is a string of decimal digits and minus signs made by joining table entries,
			// and it is passed to SimpleCrypto as the key.
			encrypted = SimpleCrypto.encrypt(cKey, mData);
		} catch (Exception e) {
			Log.v(TAG, "====ENCRYPTION ERROR====");
			// Wraps the checked exception so callers need not declare it, keeping the original as
			// the cause.
			throw new RuntimeException(e);
		}
		
		return encrypted;
	}
	/**
	 * Decrypt Message
	 * @param  mData Encrypted Data
	 * @param  sKey Key Level
	 * @return Original Message
	 */
	
	public String decryptData(String mData, int sKey){
		
		String cSeq = "";  //Sequence
		String cKey = "";  //Key
		String masterKey = ""; //MasterKey
		
		// Uses the same steps as encryptData, so a round trip only works when both calls reach the
		// same cKey.
		if (mSeed == null)
			masterKey = returnMasterKey(sKey, null);
		else
			masterKey = returnMasterKey(sKey, mSeed);
		
		cSeq = sequenceGenerator(sKey, masterKey);
		
		cKey = keyGenerator(cSeq);
		
		String decrypted = "";
		try {
			decrypted = SimpleCrypto.decrypt(cKey, mData);
		} catch (Exception e) {
			Log.v(TAG, "====DECRYPTION ERROR====");
			// Handled as in encryptData: logged, then rethrown unchecked with the cause attached.
			throw new RuntimeException(e);
		}
		
		return decrypted;                
	}
	
	
	public void dumpKey(){
		
		// Affects every instance at once; the next encrypt or decrypt call then creates a new seed
		// in returnMasterKey.
		mSeed = null;
	}

	/**
	 * Return MasterKey - MasterKey is Needed to Generate Sequence
	 * @param sKey Security Key Level
	 * @param receivedSeed Receiver Seed
	 * @return MasterKey
	 */
	
	private String returnMasterKey(int sKey, byte [] receivedSeed)
	{
		// Gives seed a starting value for the null case; it is replaced by the freshly drawn mSeed
		// below unless an algorithm lookup fails first.
		String mRaw = "";
		String value;
		byte[] seed;
		if(receivedSeed == null)
			seed = mRaw.getBytes();
		else
			seed = receivedSeed;
		
		// Counts the i in 0 to 65535 with i % sKey == 4. For sKey 8 these are 4, 12, ..., 65532,
		// giving 8192. For sKey 5 they are 4, 9, ..., 65534, giving 13107. Any sKey from 1 to 4
		// gives 0, since the remainder is then below 4.
		int encodeLevel = 0;
		
		for(int i = 0; i < 65536; i++){   
			if (i % sKey == 4){
				encodeLevel++;
			}
		}
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			
			
			// Only when no seed was passed: draws 32 bytes from getSeed and stores them in the
			// shared mSeed, which later calls pass back in as receivedSeed.
			if(receivedSeed == null)
			{
				mSeed = sr.getSeed(32);
				seed = mSeed;
			}
			sr.setSeed(seed);
			// Works on a copy, so the nextBytes calls below overwrite neither mSeed nor the
			// caller's array.
			seed = seed.clone();
			// Each call advances the generator by one buffer's worth of output, so the key made
			// below depends on encodeLevel, and thus on sKey, as well as on the seed.
			for (int i = 0; i < encodeLevel; i++){
				sr.nextBytes(seed);
			}
			// The advanced generator supplies the randomness for a 256-bit AES key, and its
			// encoded bytes replace seed as the master key.
			kgen.init(encryptionLevel, sr);
			SecretKey skey = kgen.generateKey();
			seed = skey.getEncoded();
			
		} catch (NoSuchAlgorithmException e) {
			// Only a log line is written; the method goes on to return the hex of seed as it stood
			// when the lookup failed.
			Log.v(TAG, "====MASTER KEY ERROR====");
			
		}
		
		value = toHex(seed);
		
		return value;
		
	}
	
	/**
	 * Sequence Generator - Sequence is a Pointer for Each Key Index
	 * @param mKey Security Key Level
	 * @param seqSeed Master Key
	 * @return Sequence
	 */
	
	private String sequenceGenerator(int mKey , String seqSeed)
	{
		String seed = "";
		String value = "";
		int randomN = 0;
		int encodeLevel = 0;
		
		// The picks below index this hex string with values 0 to 63, so it must hold at least 64
		// characters.
		byte[] encode2 = encoder(seed.getBytes());
		String intermediate2 = toHex(encode2);
		
		for(int i = 0; i < 65536; i++)
		{   
			if (i % mKey == 4)
			{
				encodeLevel++;
			}
		}
		try
		{   if(intermediate2 != null)
		{
			// This generator, seeded with the same bytes that were passed to encoder, supplies
			// every index used below.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(seed.getBytes());
			
			String encrypt2 = "";
			for(int i = 0; i < intermediate2.length(); i++)
			{
				// nextDouble lies in [0, 1), so randomN runs from 0 to 63. Each pick copies one of
				// the first 64 characters of intermediate2, and the pass appends as many
				// characters as intermediate2 holds.
				randomN = (int)(sr.nextDouble()*64);
				encrypt2 += intermediate2.charAt(randomN);
			}
			
			// Second pass picks from the first pass result and appends to it
			intermediate2 = encrypt2;
			// The loop bound is the first pass's length, fixed at this point while encrypt2 keeps
			// growing, so after this loop encrypt2 is twice that length.
			for(int i = 0; i < intermediate2.length(); i++)
			{
				randomN = (int)(sr.nextDouble()*64);
				encrypt2 += intermediate2.charAt(randomN);
			}
			
			// One more draw chooses which 16-character window of encrypt2 becomes the sequence;
			// every branch takes exactly 16 characters from the first 64.
			randomN = (int)(sr.nextDouble()*64);
			if (randomN >= 0 && randomN < 16)
			{
				// Draws 0 to 15 all take characters 0 to 15.
				value = encrypt2.substring(0,16);
			}
			else if (randomN > 56)
			{
				// The start simplifies to randomN - (randomN - 48) = 48, so draws 57 to 63 all
				// take characters 48 to 63. For example, randomN 60 gives substring(48, 64).
				value = encrypt2.substring(randomN-((8-(64-randomN))+8), 64);
			}
			else
			{
				// Draws 16 to 56 take a window centred on randomN: 20 gives characters 12 to 27,
				// and 56 gives 48 to 63.
				value = encrypt2.substring(randomN-8, randomN+8);
			}
			
		}
		}
		catch(NoSuchAlgorithmException e)
		{
			// value then stays empty, and the substring calls in keyGenerator throw
			// StringIndexOutOfBoundsException.
			Log.v(TAG, "====SEQUENCE ERROR====");
		}
	
		return value;
	}
	
	/**
	 * Generate Security Key from Sequence
	 * @param sequence hex sequence, at least 16 characters
	 * @return Key
	 */	
	
	private String keyGenerator(String sequence)
	{
		// Null yields a null key, while a non-null sequence shorter than 16 characters throws
		// StringIndexOutOfBoundsException at the substrings below. Characters after the sixteenth
		// are ignored.
		if (sequence == null)
		{
			return null;
		}
		
		// Lowercasing matches keyTable's keys, so uppercase hex still finds an entry; a pair that
		// is not hex gets null from the lookup.
		String seq1 = sequence.substring(0, 2).toLowerCase();
		String seq2 = sequence.substring(2, 4).toLowerCase();
		String seq3 = sequence.substring(4, 6).toLowerCase();
		String seq4 = sequence.substring(6, 8).toLowerCase();
		String seq5 = sequence.substring(8, 10).toLowerCase();
		String seq6 = sequence.substring(10, 12).toLowerCase();
		String seq7 = sequence.substring(12, 14).toLowerCase();
		String seq8 = sequence.substring(14, 16).toLowerCase();
		
		String key1 = keyTable.get(seq1);
		String key2 = keyTable.get(seq2);
		String key3 = keyTable.get(seq3);
		String key4 = keyTable.get(seq4);
		String key5 = keyTable.get(seq5);
		String key6 = keyTable.get(seq6);
		String key7 = keyTable.get(seq7);
		String key8 = keyTable.get(seq8);
		
		// Pairs five to eight are joined in reverse order, and a null lookup is appended as the
		// text null rather than failing. For sequence 0001020304050607 the entries for 00, 01, 02,
		// 03, 07, 06, 05, 04 are joined in that order.
		String key = key1 + key2 + key3 + key4 + key8 + key7 + key6 + key5 ;
		return key;
		
	}
	
	
	//Bytes to hex string
	public static String toHex(byte[] buf)
	{
		
		// Hex case and format follow SimpleCrypto, and keyGenerator lowercases before its lookups.
		return SimpleCrypto.toHex(buf);
		
	}
	
	//Hex string to bytes
	public static byte[] toByte(String hex)
	{
		return SimpleCrypto.toByte(hex);
	}
	
	//Derives a 256-bit AES key from the given seed through SHA1PRNG
	private byte[] encoder(byte[] mRaw)
	{
		String raw = "";
		// This empty array is what the method returns if AES or SHA1PRNG is unavailable.
		byte[] encoded = raw.getBytes();
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			// The key is drawn from a generator seeded with mRaw, and getEncoded returns its raw
			// 32 bytes.
			sr.setSeed(mRaw);
			
			kgen.init(256, sr);
			SecretKey skey = kgen.generateKey();
			encoded = skey.getEncoded();
			
		} catch (NoSuchAlgorithmException e) {
			Log.v(TAG, "===ENCODER ERROR====");
		}
		return encoded;
	}
	
	
}
