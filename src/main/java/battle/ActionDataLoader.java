/*
 * Maps a battle action id to its display data with one switch. Each listed id stores nine ints in
 * values, in the order the class comment gives, then appends that array, the animation file name
 * and the actor sprite file name to entries and returns entries. An id with no case returns null
 * and changes neither field. Many ids reuse one animation image and differ only in frame count,
 * anchor or tint. All 1711xxx ids and 1705001 to 1705003 give an empty actor name.
 */
package battle;

import java.util.Vector;

/**
 * The action table: for an action id, { frames, animation width, height, actor sprite width, height,
 * x and y of the anchor, the hit point kind, the tint of the actor }, the animation image and the
 * actor's sprite image (under /images/battle/effect/).
 */
public final class ActionDataLoader
{
	/**
	 * Holds the array of the last id that matched; each match replaces it.
	 */
	public int[] values;
	/**
	 * Created once with the object; load appends to it and returns this same Vector.
	 */
	public Vector entries = new Vector();

	/**
	 * Package-private, so only code in package battle can call it; battleStep is the action id
	 * looked up.
	 */
	final Vector load(int battleStep)
	{
		// ret is just this, so every case writes this object's own fields.
		ActionDataLoader ret = this;
		Vector list;
		switch (battleStep)
		{
			// Trace for 1702001: 33 frames of a 14×25 animation, a 57×59 actor sprite, anchor
			// (7,12), hit kind 1, tint -1.
			case 1702001:
			{
				// Every entry from here to 1710007 and all 1712xxx and 1713xxx entries give the
				// actor sprite as 57×59.
				ret.values = new int[] { 33,14,25, 57,59,7,12,1,-1 };
				ret.entries.addElement(ret.values);
				// The entry's second element; the third, added next, is the actor sprite name.
				ret.entries.addElement("Animation02001.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1702002:
			{
				ret.values = new int[] { 33,57,30, 57,59,24,15,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02002.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1702003:
			{
				// 1702003, 1702004, 1702006 and 1711033 share this 29×28 animation with 28 frames
				// in the first three; their anchors are (11,12), (8,14), (10,21) and (0,23).
				ret.values = new int[] { 28,29,28, 57,59,11,12,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02003.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1702004:
			{
				ret.values = new int[] { 28,29,28, 57,59,8,14,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02003.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1702005:
			{
				// Same image as 1702002 but 50 frames instead of 33, anchor (26,13) instead of
				// (24,15) and tint 0 instead of -1.
				ret.values = new int[] { 50,57,30, 57,59,26,13,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02002.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1702006:
			{
				ret.values = new int[] { 28,29,28, 57,59,10,21,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02003.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1704001:
			{
				// 1711028 reuses this 69×38 animation with 22 frames and no actor sprite.
				ret.values = new int[] { 48,69,38, 57,59,30,15,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation04001.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1705001:
			{
				// 1705001 to 1705003 keep the 57×59 actor size but give an empty actor name and
				// hit kind 0.
				ret.values = new int[] { 24,116,64, 57,59,22,50,0,-103 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation06001.png");
				// An empty name means the entry has no actor sprite file; the string is still
				// added so the element positions stay fixed.
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1705002:
			{
				ret.values = new int[] { 25,88,83, 57,59,11,68,0,-103 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation06002.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1705003:
			{
				// Widest animation in the 1705 group, 171 pixels, with the anchor at (68,50).
				ret.values = new int[] { 50,171,70, 57,59,68,50,0,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation06003.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1705004:
			{
				// Hit kind 0 like the entries above, yet this one names an actor sprite.
				ret.values = new int[] { 46,152,83, 57,59,62,70,0,-6120961 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation06004.png");
				ret.entries.addElement("fight02002.png");
				list = ret.entries;
			}
			break;
			case 1705009:
			{
				// 1705009 and 1705010 use ids 09 and 10 with images Animation05009 and
				// Animation05010; 1705010 returns to hit kind 1.
				ret.values = new int[] { 26,39,55, 57,59,19,27,0,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05009.png");
				ret.entries.addElement("fight02002.png");
				list = ret.entries;
			}
			break;
			case 1705010:
			{
				ret.values = new int[] { 34,72,40, 57,59,24,25,1,-1241513985 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05010.png");
				ret.entries.addElement("fight03002.png");
				list = ret.entries;
			}
			break;
			case 1708001:
			{
				// 1708001 and 1708002 use different images but the same tint.
				ret.values = new int[] { 22,80,61, 57,59,30,40,1,-2821900 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation09001.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708002:
			{
				// 1708005 reuses this 73×82 image with 39 frames instead of 22 and anchor (8,48)
				// instead of (21,58).
				ret.values = new int[] { 22,73,82, 57,59,21,58,1,-2821900 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation09002.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708003:
			{
				// 1708006 reuses this 59×84 image with 88 frames instead of 49 and a different
				// tint.
				ret.values = new int[] { 49,59,84, 57,59,30,63,1,-5392641 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation09003.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708004:
			{
				ret.values = new int[] { 34,124,79, 57,59,95,58,1,-113 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation09004.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708005:
			{
				ret.values = new int[] { 39,73,82, 57,59,8,48,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation09002.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708006:
			{
				ret.values = new int[] { 88,59,84, 57,59,30,63,1,-16730113 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation09003.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708007:
			{
				ret.values = new int[] { 51,79,73, 57,59,30,46,1,-20657 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation09006.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708008:
			{
				// 145 pixels high with anchor y 119; 1708010 and 1710006 use the same height and
				// anchor y.
				ret.values = new int[] { 46,68,145, 57,59,36,119,1,-10141 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation09005.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708009:
			{
				ret.values = new int[] { 51,58,54, 57,59,25,53,1,-16730369 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12032.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1708010:
			{
				ret.values = new int[] { 51,58,145, 57,59,25,119,1,-16764929 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12033.png");
				ret.entries.addElement("fight02006.png");
				list = ret.entries;
			}
			break;
			case 1709001:
			{
				// 1709001 and 1709002 share one tint; 1711027 reuses this 46×48 image with 32
				// frames and no actor sprite.
				ret.values = new int[] { 26,46,48, 57,59,26,28,1,-1426128896 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation10001.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1709002:
			{
				ret.values = new int[] { 37,101,76, 57,59,43,54,1,-1426128896 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation10002.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1709003:
			{
				// 1709006 reuses this 115×102 image with 69 frames instead of 42 and anchor
				// (54,78) instead of (63,79).
				ret.values = new int[] { 42,115,102, 57,59,63,79,1,-5505024 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation10004.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1709005:
			{
				ret.values = new int[] { 48,154,54, 57,59,71,34,1,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation10005.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1709006:
			{
				ret.values = new int[] { 69,115,102, 57,59,54,78,1,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation10004.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			// 1709004 has no case, so that id falls to default and returns null.
			case 1710001:
			{
				// 1710001 and 1710002 share width 90, anchor x 50 and tint; they differ in frames
				// (31, 40), height (54, 70) and anchor y (27, 35).
				ret.values = new int[] { 31,90,54, 57,59,50,27,1,-1430308353 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation11001.png");
				ret.entries.addElement("fight03002.png");
				list = ret.entries;
			}
			break;
			case 1710002:
			{
				ret.values = new int[] { 40,90,70, 57,59,50,35,1,-1430308353 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation11002.png");
				ret.entries.addElement("fight03002.png");
				list = ret.entries;
			}
			break;
			case 1710003:
			{
				ret.values = new int[] { 48,140,73, 57,59,31,39,1,-1987841 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation11003.png");
				ret.entries.addElement("fight03002.png");
				list = ret.entries;
			}
			break;
			case 1710004:
			{
				ret.values = new int[] { 50,120,68, 57,59,57,42,1,-86 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation11004.png");
				ret.entries.addElement("fight03002.png");
				list = ret.entries;
			}
			break;
			case 1710005:
			{
				ret.values = new int[] { 51,108,87, 57,59,33,55,1,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation11005.png");
				ret.entries.addElement("fight03002.png");
				list = ret.entries;
			}
			break;
			case 1710006:
			{
				ret.values = new int[] { 77,42,145, 57,59,19,119,1,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12024.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1710007:
			{
				// Anchor x is 1, the smallest in the 1710 group.
				ret.values = new int[] { 52,109,55, 57,59,1,29,1,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation10006.png");
				ret.entries.addElement("fight03006.png");
				list = ret.entries;
			}
			break;
			case 1711001:
			{
				// From 1711001 on, the actor sprite size is 0×0 and the actor name empty, matching
				// the absence of an actor image.
				ret.values = new int[] { 34,80,46, 0,0,53,18,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12038.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711002:
			{
				ret.values = new int[] { 48,86,51, 0,0,63,23,1,-16751104 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12039.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711003:
			{
				// 1711031 reuses this image with 56 frames instead of 30 and tint 0 instead of
				// -65536.
				ret.values = new int[] { 30,75,64, 0,0,42,38,1,-65536 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12040.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711004:
			{
				// 1711032 reuses this image with 56 frames instead of 66, keeping the anchor
				// (42,32) and the tint -256.
				ret.values = new int[] { 66,91,58, 0,0,42,32,1,-256 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12041.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711005:
			{
				ret.values = new int[] { 57,67,55, 0,0,32,32,1,-1628700928 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12042.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711006:
			{
				ret.values = new int[] { 97,101,44, 0,0,64,24,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12044.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711007:
			{
				ret.values = new int[] { 56,55,41, 0,0,17,28,1,-65281 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12043.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711008:
			{
				ret.values = new int[] { 76,90,70, 0,0,38,39,1,-65281 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12045.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711009:
			{
				ret.values = new int[] { 59,104,91, 0,0,34,64,1,-37 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12046.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711010:
			{
				// Anchor (0,0), unlike the neighbouring entries.
				ret.values = new int[] { 69,96,63, 0,0,0,0,1,-16777129 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12047.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711011:
			{
				// 1711034 reuses this 123×84 image with 72 frames instead of 126 and anchor
				// (75,49) instead of (79,46).
				ret.values = new int[] { 126,123,84, 0,0,79,46,1,-16777131 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12048.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711012:
			{
				ret.values = new int[] { 24,38,37, 0,0,17,23,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05001.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711013:
			{
				ret.values = new int[] { 29,40,44, 0,0,15,24,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05002.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711014:
			{
				// 1711036 reuses this 39×55 image with 64 frames, anchor (0,0) and hit kind 0.
				ret.values = new int[] { 23,39,55, 0,0,16,34,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05003.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711015:
			{
				ret.values = new int[] { 32,55,58, 0,0,40,30,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05004.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711016:
			{
				ret.values = new int[] { 64,49,47, 0,0,23,25,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12016.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711017:
			{
				ret.values = new int[] { 26,56,39, 0,0,27,28,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05006.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711018:
			{
				// 1711019 reuses this 66×37 image with 41 frames instead of 26 and anchor (35,23)
				// instead of (37,21).
				ret.values = new int[] { 26,66,37, 0,0,37,21,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05007.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711019:
			{
				ret.values = new int[] { 41,66,37, 0,0,35,23,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05007.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711020:
			{
				ret.values = new int[] { 41,89,58, 0,0,38,35,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12015.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711021:
			{
				ret.values = new int[] { 32,73,45, 0,0,55,28,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12003.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711022:
			{
				ret.values = new int[] { 32,124,79, 0,0,53,54,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12028.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711023:
			{
				ret.values = new int[] { 38,101,76, 0,0,54,52,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12027.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711024:
			{
				ret.values = new int[] { 38,62,32, 0,0,30,9,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12020.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711025:
			{
				ret.values = new int[] { 34,23,23, 0,0,10,23,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02004.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711026:
			{
				ret.values = new int[] { 30,51,48, 0,0,34,35,1,-16740609 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12010.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711027:
			{
				ret.values = new int[] { 32,46,48, 0,0,37,22,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation10001.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711028:
			{
				ret.values = new int[] { 22,69,38, 0,0,31,25,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation04001.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711029:
			{
				// The only negative anchor x, -18, so the anchor lies left of the image's left
				// edge.
				ret.values = new int[] { 76,50,45, 0,0,-18,64,1,-4216321 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12011.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711030:
			{
				ret.values = new int[] { 29,45,33, 0,0,9,17,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12009.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711031:
			{
				ret.values = new int[] { 56,75,64, 0,0,42,38,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12040.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711032:
			{
				ret.values = new int[] { 56,91,58, 0,0,42,32,1,-256 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12041.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711033:
			{
				ret.values = new int[] { 33,29,28, 0,0,0,23,1,-65281 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02003.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711034:
			{
				ret.values = new int[] { 72,123,84, 0,0,75,49,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12048.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711035:
			{
				// 1711035, 1711036 and 1711038 are the 1711xxx entries with hit kind 0; every
				// other 1711xxx entry has 1.
				ret.values = new int[] { 46,76,69, 0,0,39,16,0,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("animation12007.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1711036:
			{
				ret.values = new int[] { 64,39,55, 0,0,0,0,0,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation05003.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			// 1711037 has no case and returns null.
			case 1711038:
			{
				ret.values = new int[] { 91,102,114, 0,0,0,0,0,-4075777 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation12006.png");
				ret.entries.addElement("");
				list = ret.entries;
			}
			break;
			case 1712001:
			{
				// The 1712xxx group names fight04002 or fight04006 as actor sprites.
				ret.values = new int[] { 41,53,35, 57,59,19,26,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation07001.png");
				ret.entries.addElement("fight04002.png");
				list = ret.entries;
			}
			break;
			case 1712002:
			{
				// 1712007 repeats this entry with 61 frames instead of 51; everything else is the
				// same.
				ret.values = new int[] { 51,47,31, 57,59,23,16,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02006.png");
				ret.entries.addElement("fight04006.png");
				list = ret.entries;
			}
			break;
			case 1712003:
			{
				ret.values = new int[] { 41,43,76, 57,59,20,47,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation03001.png");
				ret.entries.addElement("fight04006.png");
				list = ret.entries;
			}
			break;
			case 1712004:
			{
				ret.values = new int[] { 81,42,43, 57,59,20,19,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation04003.png");
				ret.entries.addElement("fight04006.png");
				list = ret.entries;
			}
			break;
			case 1712005:
			{
				// 1712006 repeats this entry with 49 frames instead of 56.
				ret.values = new int[] { 56,102,52, 57,59,48,29,1,-16711936 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation07002.png");
				ret.entries.addElement("fight04006.png");
				list = ret.entries;
			}
			break;
			case 1712006:
			{
				ret.values = new int[] { 49,102,52, 57,59,48,29,1,-16711936 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation07002.png");
				ret.entries.addElement("fight04006.png");
				list = ret.entries;
			}
			break;
			case 1712007:
			{
				ret.values = new int[] { 61,47,31, 57,59,23,16,1,0 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation02006.png");
				ret.entries.addElement("fight04006.png");
				list = ret.entries;
			}
			break;
			case 1713001:
			{
				// Hit kind 0 here, although an actor sprite is named.
				ret.values = new int[] { 32,57,50, 57,59,14,36,0,-16731905 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation08001.png");
				ret.entries.addElement("fight05002.png");
				list = ret.entries;
			}
			break;
			case 1713002:
			{
				// 1713004 repeats this entry with 99 frames instead of 71, and 1713005 repeats
				// 1713003 with 82 instead of 76.
				ret.values = new int[] { 71,49,48, 57,59,22,27,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation08002.png");
				ret.entries.addElement("fight05006.png");
				list = ret.entries;
			}
			break;
			case 1713003:
			{
				ret.values = new int[] { 76,50,45, 57,59,17,28,1,-65281 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation08003.png");
				ret.entries.addElement("fight05006.png");
				list = ret.entries;
			}
			break;
			case 1713004:
			{
				ret.values = new int[] { 99,49,48, 57,59,22,27,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation08002.png");
				ret.entries.addElement("fight05006.png");
				list = ret.entries;
			}
			break;
			case 1713005:
			{
				ret.values = new int[] { 82,50,45, 57,59,17,28,1,-65281 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation08003.png");
				ret.entries.addElement("fight05006.png");
				list = ret.entries;
			}
			break;
			case 1713006:
			{
				// Largest image of the 1713 group, 110×114, with anchor (0,0).
				ret.values = new int[] { 81,110,114, 57,59,0,0,1,-1 };
				ret.entries.addElement(ret.values);
				ret.entries.addElement("Animation08004.png");
				ret.entries.addElement("fight05006.png");
				list = ret.entries;
			}
			break;
			default:
			{
				// Any id not listed, such as 1709004 or 1711037, lands here: null is returned and
				// neither values nor entries is touched.
				list = null;
			}
			break;
		}

		// For a matched id this is entries itself, the field, not a separate copy.
		return list;
	}
}
