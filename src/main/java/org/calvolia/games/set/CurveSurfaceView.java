/*
 * Plots input-to-output response curves onto this view: a rate and exponential curve computed by
 * CountExp, and multi-point curves computed by GetThroCurveValue and GetCalculateValue. The static
 * init() copies screen size, display scale and point settings from static fields of
 * FlightActivity, LogoActivity and the curve fragments, and creates the shared Paint. onDraw then
 * checks the static flags elevhelm, throhelm and screwpitch. For each flag that is set, it reloads
 * that curve's settings from the fragment, samples the curve for every input from -1600 to 1600
 * and draws one dot every fix inputs. GetThroCurveValue keeps only the enabled points, works out
 * the slope of each segment between them, and passes them to GetCalculateValue, which interpolates
 * either linearly or with a bend. All state is static and shared by every instance, and init()
 * must run before the first draw because it is the only place the Paint is created.
 */
package org.calvolia.games.set;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.calvolia.activitys.FlightActivity;
import org.calvolia.activitys.LogoActivity;
import org.calvolia.fragments.HelmCurveFragment;
import org.calvolia.fragments.ScrewCurveFragment;
import org.calvolia.fragments.ThroCurveFragment;

/**
 * A SurfaceView that registers itself as its own holder callback; its curves are drawn in onDraw
 * from static state, so every instance shows the same settings.
 */
public class CurveSurfaceView extends SurfaceView
		implements SurfaceHolder.Callback {

	/**
	 * Holds the number of enabled interior points (slots 1 to 5) found during the last throttle or
	 * pitch draw; when it is zero, the bent mode is switched off.
	 */
	static int count = 0;
	/**
	 * Shared by all instances and created only in init(); onDraw uses it without a null check.
	 */
	static Paint paint = null;
	/**
	 * When true, onDraw plots the rate and expo curve selected by HelmCurveFragment.helmFlag.
	 */
	public static boolean elevhelm = true;
	/**
	 * Rate percentages relative to DUAL_RATE_DEF for positive (helm_max) and negative (helm_min)
	 * inputs; at 100 an input of 1600 gives 1600, and at 50 it gives 800.
	 */
	public static int helm_max = 100;
	public static int helm_min = 100;
	/**
	 * Expo amounts for the positive (b) and negative (s) side; a positive value reads the table
	 * directly, a negative value reads its mirrored form, and when both are zero CountExp skips
	 * the table.
	 */
	public static int helm_adjustb = 0;
	public static int helm_adjusts = 0;
	static int screenWidth;
	static int screenHeight;
	static int xhalf;
	static int yhalf;
	static int xleft,xright,ytop,ybottom;
	/**
	 * Divisor from curve units to pixels; only every fix-th sample is drawn.
	 */
	static int fix;
	/**
	 * Full-scale unit for inputs, point positions and outputs; every curve is sampled from -1600
	 * to 1600.
	 */
	static int VALID_MAX = 1600;
	static int plotOffsetX;
	static int plotOffsetY;
	/**
	 * Seven fixed point slots, matching the lengths of ch_en, ch_out and THRO_CURVE_XPOS.
	 */
	static int CURVE_POINT_NUM = 7;
	/**
	 * Converts a percentage output to curve units: 100 percent times 1600 / 100 gives 1600.
	 */
	static int CURVE_POINT_MAX = 100;
	static int DUAL_RATE_DEF = 100;
	static boolean HelmExp = true;
	public static boolean throhelm = false;
	/**
	 * Set in onDraw: true only when at least one interior throttle point is enabled and
	 * ThroCurveFragment.expFlag is set.
	 */
	public static boolean expOn = false;
	/**
	 * Marks which of the seven throttle slots take part in the curve; by default only the two ends
	 * and the middle are enabled.
	 */
	public static boolean ch_en[] = { true, false, false, true, false, false,
			true };
	/**
	 * Throttle outputs in percent for each slot, at the positions in THRO_CURVE_XPOS; outputs of
	 * disabled slots are skipped.
	 */
	public static float ch_out[] = { -100.0f, -66.5f, -33.5f, 0, +33.5f, 66.5f,
			100.0f };

	public static boolean screwpitch = false;
	public static boolean expSOn = false;
	/**
	 * Plays the same role as ch_en and ch_out for the pitch curve; the pitch outputs are copied
	 * from ScrewCurveFragment unchanged, without the (v-50)*2 mapping used for throttle.
	 */
	public static boolean ch_ens[] = { true, false, false, true, false, false,
			true };
	public static float ch_outs[] = { -100.0f, -67.0f, -33.0f, 0, +33.0f, 66.0f,
			100.0f };
	/**
	 * Display scale taken from LogoActivity; it multiplies the text size and the text offsets.
	 */
	static float scales = 0.0f;
	/**
	 * Lookup table indexed by an absolute input from 0 to 1600 in CountExp, so inputs outside
	 * -1600..1600 would index past it; CountExp blends it with a linear term multiplied by 16 so
	 * that the two share one scale.
	 */
	static int[] EXP_TABLE = {
			0, 1, 2, 3, 5, 6, 7, 9, 10, 11,
			13, 14, 15, 17, 18, 19, 21, 22, 23, 25,
			26, 27, 29, 30, 32, 33, 34, 36, 37, 38,
			40, 41, 43, 44, 45, 47, 48, 50, 51, 53,
			54, 55, 57, 58, 60, 61, 63, 64, 66, 67,
			68, 70, 71, 73, 74, 76, 77, 79, 80, 82,
			83, 85, 86, 88, 89, 91, 92, 94, 95, 97,
			98, 100, 102, 103, 105, 106, 108, 109, 111, 112,
			114, 116, 117, 119, 120, 122, 124, 125, 127, 128,
			130, 132, 133, 135, 137, 138, 140, 141, 143, 145,
			146, 148, 150, 151, 153, 155, 156, 158, 160, 161,
			163, 165, 167, 168, 170, 172, 173, 175, 177, 179,
			180, 182, 184, 186, 187, 189, 191, 193, 194, 196,
			198, 200, 201, 203, 205, 207, 209, 210, 212, 214,
			216, 218, 220, 221, 223, 225, 227, 229, 231, 232,
			234, 236, 238, 240, 242, 244, 246, 248, 249, 251,
			253, 255, 257, 259, 261, 263, 265, 267, 269, 271,
			273, 275, 277, 279, 281, 282, 284, 286, 288, 290,
			292, 294, 297, 299, 301, 303, 305, 307, 309, 311,
			313, 315, 317, 319, 321, 323, 325, 327, 329, 332,
			334, 336, 338, 340, 342, 344, 346, 349, 351, 353,
			355, 357, 359, 362, 364, 366, 368, 370, 372, 375,
			377, 379, 381, 384, 386, 388, 390, 393, 395, 397,
			399, 402, 404, 406, 408, 411, 413, 415, 418, 420,
			422, 425, 427, 429, 432, 434, 436, 439, 441, 443,
			446, 448, 451, 453, 455, 458, 460, 463, 465, 468,
			470, 472, 475, 477, 480, 482, 485, 487, 490, 492,
			495, 497, 500, 502, 505, 507, 510, 512, 515, 517,
			520, 523, 525, 528, 530, 533, 536, 538, 541, 543,
			546, 549, 551, 554, 557, 559, 562, 565, 567, 570,
			573, 575, 578, 581, 583, 586, 589, 592, 594, 597,
			600, 603, 605, 608, 611, 614, 616, 619, 622, 625,
			628, 631, 633, 636, 639, 642, 645, 648, 651, 653,
			656, 659, 662, 665, 668, 671, 674, 677, 680, 683,
			686, 689, 692, 695, 698, 701, 704, 707, 710, 713,
			716, 719, 722, 725, 728, 731, 734, 737, 740, 743,
			746, 750, 753, 756, 759, 762, 765, 768, 772, 775,
			778, 781, 784, 788, 791, 794, 797, 800, 804, 807,
			810, 814, 817, 820, 823, 827, 830, 833, 837, 840,
			843, 847, 850, 853, 857, 860, 864, 867, 870, 874,
			877, 881, 884, 888, 891, 895, 898, 901, 905, 908,
			912, 915, 919, 923, 926, 930, 933, 937, 940, 944,
			948, 951, 955, 958, 962, 966, 969, 973, 977, 980,
			984, 988, 991, 995, 999, 1003, 1006, 1010, 1014, 1018,
			1021, 1025, 1029, 1033, 1037, 1040, 1044, 1048, 1052, 1056,
			1060, 1064, 1067, 1071, 1075, 1079, 1083, 1087, 1091, 1095,
			1099, 1103, 1107, 1111, 1115, 1119, 1123, 1127, 1131, 1135,
			1139, 1143, 1147, 1151, 1156, 1160, 1164, 1168, 1172, 1176,
			1180, 1185, 1189, 1193, 1197, 1201, 1206, 1210, 1214, 1218,
			1223, 1227, 1231, 1235, 1240, 1244, 1248, 1253, 1257, 1261,
			1266, 1270, 1275, 1279, 1283, 1288, 1292, 1297, 1301, 1306,
			1310, 1315, 1319, 1324, 1328, 1333, 1337, 1342, 1346, 1351,
			1356, 1360, 1365, 1369, 1374, 1379, 1383, 1388, 1393, 1397,
			1402, 1407, 1411, 1416, 1421, 1426, 1430, 1435, 1440, 1445,
			1450, 1455, 1459, 1464, 1469, 1474, 1479, 1484, 1489, 1494,
			1499, 1503, 1508, 1513, 1518, 1523, 1528, 1533, 1538, 1544,
			1549, 1554, 1559, 1564, 1569, 1574, 1579, 1584, 1590, 1595,
			1600, 1605, 1610, 1615, 1621, 1626, 1631, 1636, 1642, 1647,
			1652, 1658, 1663, 1668, 1674, 1679, 1685, 1690, 1695, 1701,
			1706, 1712, 1717, 1723, 1728, 1734, 1739, 1745, 1750, 1756,
			1761, 1767, 1773, 1778, 1784, 1789, 1795, 1801, 1806, 1812,
			1818, 1824, 1829, 1835, 1841, 1847, 1852, 1858, 1864, 1870,
			1876, 1882, 1888, 1893, 1899, 1905, 1911, 1917, 1923, 1929,
			1935, 1941, 1947, 1953, 1959, 1965, 1971, 1978, 1984, 1990,
			1996, 2002, 2008, 2014, 2021, 2027, 2033, 2039, 2046, 2052,
			2058, 2065, 2071, 2077, 2084, 2090, 2096, 2103, 2109, 2116,
			2122, 2128, 2135, 2141, 2148, 2155, 2161, 2168, 2174, 2181,
			2187, 2194, 2201, 2207, 2214, 2221, 2227, 2234, 2241, 2248,
			2254, 2261, 2268, 2275, 2282, 2289, 2295, 2302, 2309, 2316,
			2323, 2330, 2337, 2344, 2351, 2358, 2365, 2372, 2379, 2386,
			2393, 2401, 2408, 2415, 2422, 2429, 2436, 2444, 2451, 2458,
			2465, 2473, 2480, 2487, 2495, 2502, 2510, 2517, 2524, 2532,
			2539, 2547, 2554, 2562, 2569, 2577, 2585, 2592, 2600, 2607,
			2615, 2623, 2630, 2638, 2646, 2654, 2661, 2669, 2677, 2685,
			2693, 2700, 2708, 2716, 2724, 2732, 2740, 2748, 2756, 2764,
			2772, 2780, 2788, 2796, 2804, 2812, 2821, 2829, 2837, 2845,
			2853, 2862, 2870, 2878, 2886, 2895, 2903, 2912, 2920, 2928,
			2937, 2945, 2954, 2962, 2971, 2979, 2988, 2996, 3005, 3014,
			3022, 3031, 3040, 3048, 3057, 3066, 3075, 3083, 3092, 3101,
			3110, 3119, 3128, 3136, 3145, 3154, 3163, 3172, 3181, 3190,
			3200, 3209, 3218, 3227, 3236, 3245, 3254, 3264, 3273, 3282,
			3291, 3301, 3310, 3319, 3329, 3338, 3348, 3357, 3367, 3376,
			3386, 3395, 3405, 3414, 3424, 3434, 3443, 3453, 3463, 3472,
			3482, 3492, 3502, 3512, 3521, 3531, 3541, 3551, 3561, 3571,
			3581, 3591, 3601, 3611, 3621, 3631, 3641, 3652, 3662, 3672,
			3682, 3693, 3703, 3713, 3724, 3734, 3744, 3755, 3765, 3776,
			3786, 3797, 3807, 3818, 3828, 3839, 3850, 3860, 3871, 3882,
			3892, 3903, 3914, 3925, 3936, 3947, 3958, 3968, 3979, 3990,
			4001, 4013, 4024, 4035, 4046, 4057, 4068, 4079, 4091, 4102,
			4113, 4124, 4136, 4147, 4159, 4170, 4181, 4193, 4204, 4216,
			4228, 4239, 4251, 4262, 4274, 4286, 4298, 4309, 4321, 4333,
			4345, 4357, 4369, 4381, 4392, 4404, 4417, 4429, 4441, 4453,
			4465, 4477, 4489, 4502, 4514, 4526, 4538, 4551, 4563, 4576,
			4588, 4600, 4613, 4626, 4638, 4651, 4663, 4676, 4689, 4701,
			4714, 4727, 4740, 4753, 4765, 4778, 4791, 4804, 4817, 4830,
			4843, 4856, 4870, 4883, 4896, 4909, 4922, 4936, 4949, 4962,
			4976, 4989, 5003, 5016, 5030, 5043, 5057, 5070, 5084, 5098,
			5111, 5125, 5139, 5153, 5167, 5180, 5194, 5208, 5222, 5236,
			5250, 5264, 5279, 5293, 5307, 5321, 5335, 5350, 5364, 5378,
			5393, 5407, 5422, 5436, 5451, 5465, 5480, 5495, 5509, 5524,
			5539, 5554, 5568, 5583, 5598, 5613, 5628, 5643, 5658, 5673,
			5688, 5703, 5719, 5734, 5749, 5764, 5780, 5795, 5810, 5826,
			5841, 5857, 5873, 5888, 5904, 5919, 5935, 5951, 5967, 5983,
			5998, 6014, 6030, 6046, 6062, 6078, 6094, 6111, 6127, 6143,
			6159, 6176, 6192, 6208, 6225, 6241, 6258, 6274, 6291, 6307,
			6324, 6341, 6357, 6374, 6391, 6408, 6425, 6442, 6459, 6476,
			6493, 6510, 6527, 6544, 6562, 6579, 6596, 6614, 6631, 6648,
			6666, 6683, 6701, 6719, 6736, 6754, 6772, 6790, 6807, 6825,
			6843, 6861, 6879, 6897, 6915, 6933, 6952, 6970, 6988, 7006,
			7025, 7043, 7062, 7080, 7099, 7117, 7136, 7155, 7173, 7192,
			7211, 7230, 7249, 7268, 7287, 7306, 7325, 7344, 7363, 7382,
			7402, 7421, 7440, 7460, 7479, 7499, 7518, 7538, 7558, 7577,
			7597, 7617, 7637, 7657, 7677, 7697, 7717, 7737, 7757, 7777,
			7797, 7818, 7838, 7858, 7879, 7899, 7920, 7940, 7961, 7982,
			8002, 8023, 8044, 8065, 8086, 8107, 8128, 8149, 8170, 8191,
			8213, 8234, 8255, 8277, 8298, 8320, 8341, 8363, 8384, 8406,
			8428, 8450, 8472, 8494, 8515, 8538, 8560, 8582, 8604, 8626,
			8649, 8671, 8693, 8716, 8738, 8761, 8784, 8806, 8829, 8852,
			8875, 8898, 8921, 8944, 8967, 8990, 9013, 9036, 9059, 9083,
			9106, 9130, 9153, 9177, 9201, 9224, 9248, 9272, 9296, 9320,
			9344, 9368, 9392, 9416, 9440, 9465, 9489, 9513, 9538, 9562,
			9587, 9611, 9636, 9661, 9686, 9711, 9736, 9761, 9786, 9811,
			9836, 9861, 9887, 9912, 9937, 9963, 9988, 10014, 10040, 10066,
			10091, 10117, 10143, 10169, 10195, 10221, 10248, 10274, 10300, 10327,
			10353, 10379, 10406, 10433, 10459, 10486, 10513, 10540, 10567, 10594,
			10621, 10648, 10675, 10703, 10730, 10758, 10785, 10813, 10840, 10868,
			10896, 10924, 10951, 10979, 11007, 11036, 11064, 11092, 11120, 11149,
			11177, 11206, 11234, 11263, 11292, 11320, 11349, 11378, 11407, 11436,
			11465, 11495, 11524, 11553, 11583, 11612, 11642, 11672, 11701, 11731,
			11761, 11791, 11821, 11851, 11881, 11911, 11942, 11972, 12002, 12033,
			12064, 12094, 12125, 12156, 12187, 12218, 12249, 12280, 12311, 12342,
			12374, 12405, 12437, 12468, 12500, 12532, 12564, 12595, 12627, 12659,
			12692, 12724, 12756, 12788, 12821, 12853, 12886, 12919, 12951, 12984,
			13017, 13050, 13083, 13117, 13150, 13183, 13216, 13250, 13284, 13317,
			13351, 13385, 13419, 13453, 13487, 13521, 13555, 13589, 13624, 13658,
			13693, 13727, 13762, 13797, 13832, 13867, 13902, 13937, 13972, 14008,
			14043, 14079, 14114, 14150, 14186, 14221, 14257, 14293, 14330, 14366,
			14402, 14438, 14475, 14511, 14548, 14585, 14622, 14658, 14695, 14733,
			14770, 14807, 14844, 14882, 14919, 14957, 14995, 15033, 15070, 15108,
			15147, 15185, 15223, 15261, 15300, 15338, 15377, 15416, 15455, 15494,
			15533, 15572, 15611, 15650, 15690, 15729, 15769, 15809, 15848, 15888,
			15928, 15968, 16009, 16049, 16089, 16130, 16170, 16211, 16252, 16293,
			16334, 16375, 16416, 16457, 16498, 16540, 16582, 16623, 16665, 16707,
			16749, 16791, 16833, 16875, 16918, 16960, 17003, 17046, 17088, 17131,
			17174, 17218, 17261, 17304, 17348, 17391, 17435, 17478, 17522, 17566,
			17610, 17655, 17699, 17743, 17788, 17832, 17877, 17922, 17967, 18012,
			18057, 18102, 18148, 18193, 18239, 18285, 18330, 18376, 18422, 18469,
			18515, 18561, 18608, 18654, 18701, 18748, 18795, 18842, 18889, 18937,
			18984, 19031, 19079, 19127, 19175, 19223, 19271, 19319, 19367, 19416,
			19465, 19513, 19562, 19611, 19660, 19709, 19759, 19808, 19857, 19907,
			19957, 20007, 20057, 20107, 20157, 20208, 20258, 20309, 20360, 20410,
			20461, 20513, 20564, 20615, 20667, 20718, 20770, 20822, 20874, 20926,
			20978, 21031, 21083, 21136, 21189, 21242, 21295, 21348, 21401, 21455,
			21508, 21562, 21616, 21669, 21724, 21778, 21832, 21887, 21941, 21996,
			22051, 22106, 22161, 22216, 22272, 22327, 22383, 22439, 22495, 22551,
			22607, 22663, 22720, 22776, 22833, 22890, 22947, 23004, 23062, 23119,
			23177, 23234, 23292, 23350, 23408, 23467, 23525, 23584, 23643, 23701,
			23760, 23820, 23879, 23938, 23998, 24058, 24118, 24178, 24238, 24298,
			24359, 24419, 24480, 24541, 24602, 24663, 24725, 24786, 24848, 24910,
			24972, 25034, 25096, 25158, 25221, 25284, 25346, 25409, 25473, 25536,
			25600 };
	/**
	 * Input positions of the seven slots; with integer division they come to -1600, -1066, -533,
	 * 0, 533, 1066 and 1600.
	 */
	static int[] THRO_CURVE_XPOS = {
			-VALID_MAX,
			-VALID_MAX * 2 / 3,
			-VALID_MAX / 3,
			0,
			+VALID_MAX / 3,
			+VALID_MAX * 2 / 3,
			+VALID_MAX
	};

	
	/**
	 * Registers this view for its own surface callbacks so that surfaceCreated can request a
	 * redraw, makes it focusable and long-clickable, and sets a light grey background.
	 */
	public CurveSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		setBackgroundColor(Color.LTGRAY);

	}

	/**
	 * Constructor used when the view is inflated from a layout; it sets the view up the same way
	 * as the one-argument constructor.
	 */
	public CurveSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Must be called before the first draw: it sizes the plot from FlightActivity's screen size,
	 * creates the Paint and loads both point sets.
	 */
	public static void init() {
		screenWidth = FlightActivity.screenWidth;
		screenHeight = FlightActivity.screenHeight;
		yhalf = screenHeight / 2;
		xhalf = screenWidth / 2;
		xleft = 0;
		xright = screenWidth;
		ytop = 0;
		ybottom = screenHeight;
		scales=LogoActivity.scales;
		// Small screens use fix 20, so a half axis of 1600 spans 80 pixels, and the vertical axis
		// sits 100 pixels from the right edge, leaving 20 pixels of margin. Larger screens use fix
		// 10, giving 160 pixels per half axis and 40 pixels of margin.
		if (screenWidth < 320 || screenHeight < 320) {
			fix = 20;
			plotOffsetX = 100;
		} else {
			fix = 10;
			plotOffsetX = 200;

		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(16.f*scales);

		// The throttle enable flags are copied slot by slot, in the same order as THRO_CURVE_XPOS.
		ch_en[0] = ThroCurveFragment.pointLFlag;
		ch_en[1] = ThroCurveFragment.point1Flag;
		ch_en[2] = ThroCurveFragment.point2Flag;
		ch_en[3] = ThroCurveFragment.pointMFlag;
		ch_en[4] = ThroCurveFragment.point3Flag;
		ch_en[5] = ThroCurveFragment.point4Flag;
		ch_en[6] = ThroCurveFragment.pointHFlag;

		// Throttle fragment values are centred and doubled: 50 maps to 0, 0 to -100 and 100 to
		// 100, which matches the percent range of ch_out.
		ch_out[0]=(ThroCurveFragment.pointLL-50)*2;
		ch_out[1]=(ThroCurveFragment.point11-50)*2;
		ch_out[2]=(ThroCurveFragment.point22-50)*2;
		ch_out[3]=(ThroCurveFragment.pointMM-50)*2;
		ch_out[4]=(ThroCurveFragment.point33-50)*2;
		ch_out[5]=(ThroCurveFragment.point44-50)*2;
		ch_out[6]=(ThroCurveFragment.pointHH-50)*2;

		ch_ens[0] = ScrewCurveFragment.pointLSFlag;
		ch_ens[1] = ScrewCurveFragment.point1SFlag;
		ch_ens[2] = ScrewCurveFragment.point2SFlag;
		ch_ens[3] = ScrewCurveFragment.pointMSFlag;
		ch_ens[4] = ScrewCurveFragment.point3SFlag;
		ch_ens[5] = ScrewCurveFragment.point4SFlag;
		ch_ens[6] = ScrewCurveFragment.pointHSFlag;

		// Pitch values are copied as they are, so they must already be in percent.
		ch_outs[0]=ScrewCurveFragment.pointLLS;
		ch_outs[1]=ScrewCurveFragment.point11S;
		ch_outs[2]=ScrewCurveFragment.point22S;
		ch_outs[3]=ScrewCurveFragment.pointMMS;
		ch_outs[4]=ScrewCurveFragment.point33S;
		ch_outs[5]=ScrewCurveFragment.point44S;
		ch_outs[6]=ScrewCurveFragment.pointHHS;
		


	}

	/**
	 * Maps an input from -1600 to 1600 to an output using the static helm_* settings: first an
	 * optional expo blend, then scaling by the rate percentage for that side of zero. Example:
	 * with both expo values at zero and helm_max at 80, an input of 1000 gives 1000*80/100 = 800.
	 */
	public int CountExp(int x_value) {

		int ratio;
		// When both expo values are zero the table is skipped and the output is purely linear; if
		// only one side is zero, that side takes the else branch with expo 0 and also comes out
		// linear.
		if ((helm_adjustb == 0) && (helm_adjusts == 0)) {
			if (x_value >= 0)
				ratio = x_value * helm_max / DUAL_RATE_DEF;
			else
				ratio = x_value * helm_min / DUAL_RATE_DEF;
		} else {
			boolean pos = false;

			if (x_value >= 0)
				pos = true;

			int exval = 0;
			int linval = 0;
			int result = 0;
			int abs_value = 0;
			int expo = 0;
			if (pos) {
				abs_value = x_value;
				expo = helm_adjustb;
			} else {
				abs_value = 0 - x_value;
				expo = helm_adjusts;
			}
			// A positive expo reads the table at the input.
			if (expo > 0)
				exval = EXP_TABLE[abs_value];
			else {
				// A negative expo takes the table mirrored about full scale: its value is 0 at
				// input 0 and EXP_TABLE[1600] - EXP_TABLE[0] at 1600, so the curve bends the other
				// way.
				expo = 0 - expo;
				exval = EXP_TABLE[1600] - EXP_TABLE[1600 - abs_value];// 1600*16=25600,the max value
			}
			// Blends the linear value abs*16 with the table value, weighted by expo out of 100,
			// then divides back to curve units. Example: abs 1600 with expo 50 gives (1600*16*50 +
			// 25600*50) / 1600 = 1600, so the end point stays at full scale for any expo.
			linval = (abs_value * 16 * (100 - expo) + exval * expo) / 1600;

			if (pos) {
				result = linval;
			} else {
				result = 0 - linval;
			}

			// The rate is applied after the sign is restored, so helm_max and helm_min can scale
			// the two sides differently.
			if (pos) {
				ratio = result * helm_max / DUAL_RATE_DEF;
			} else {
				ratio = result * helm_min / DUAL_RATE_DEF;
			}
		}
		return ratio;
	}

	/**
	 * 计算曲线上的输出值
	 *
	 * @param x_value 输入X值
	 * @param total 曲线的点数
	 * @param x_buf 存储X的坐标值
	 * @param y_buf 存储Y的坐标值
	 * @param k_buf 存储K的比例值
	 * @param exp_en 是否使能EXP
	 * @return 计算后的Y点坐标值
	 */
	public int GetCalculateValue(int x_value, int total, int x_buf[],
			int y_buf[], int k_buf[], boolean exp_en) {
		int curve_x[] = new int[2];
		int curve_y[] = new int[2];
		int curve_k;
		int x, y, k0, k1, k2;
		int mid_x, mid_y;
		boolean rising;
		int ratio = 0;
		int i, s1, s2;
		int seg = 0;
		// Picks seg as the last point whose X lies below the input; inputs at or below the first
		// point stay in segment 0. Example: with points at -1600, 0 and 1600, an input of 400
		// gives seg 1. At least two points are needed to form a segment.
		for (i = 0; i < total; i++) {
			if (x_value > x_buf[i]) {
				seg = i;
			}
		}
		curve_x[0] = x_buf[seg];
		curve_x[1] = x_buf[seg + 1];
		curve_y[0] = y_buf[seg];
		curve_y[1] = y_buf[seg + 1];
		curve_k = k_buf[seg];
		// The bent mode splits the segment at a point chosen from the slopes of the neighbouring
		// segments and draws a curved piece on each side of it.
		if (exp_en) {
			k1 = curve_k;
			// For the first and last segment the missing neighbour takes this segment's own slope,
			// which makes that side's bend s1 or s2 zero.
			k0 = (seg == 0) ? k1 : k_buf[seg - 1];
			k2 = (seg + 1 == total - 1) ? k1 : k_buf[seg + 1];
			// The bend s1 is 100 when the slope changes sign from the previous segment. Otherwise
			// it is the relative slope change, limited to ±100. The branches keep k0+k1 nonzero
			// whenever it is used as a divisor.
			if (((k1 > 0) && (k0 <= 0)) || ((k1 < 0) && (k0 >= 0))) {
				s1 = 100;
			} else {
				if ((k0 == 0) && (k1 == 0))
					s1 = 0;
				else
					s1 = 100 * (k1 - k0) / (k0 + k1);
				if (s1 > 100)
					s1 = 100;
				if (s1 < -100)
					s1 = -100;
			}
			// s2 does the same for the following segment.
			if (((k1 > 0) && (k2 <= 0)) || ((k1 < 0) && (k2 >= 0))) {
				s2 = 100;
			} else {
				if ((k1 == 0) && (k2 == 0))
					s2 = 0;
				else
					s2 = 100 * (k1 - k2) / (k1 + k2);
				if (s2 > 100)
					s2 = 100;
				if (s2 < -100)
					s2 = -100;
			}
			// If the two bends have opposite signs, the split falls on the endpoint whose bend is
			// larger. Otherwise it falls where the segment is divided in the ratio s1:s2. Example:
			// s1 = s2 gives the midpoint.
			if (((s1 > 0) && (s2 < 0)) || ((s1 < 0) && (s2 > 0))) {
				if (Math.abs(s1) > Math.abs(s2)) {
					x = curve_x[1];
					y = curve_y[1];
				} else {
					x = curve_x[0];
					y = curve_y[0];
				}
			} else {
				// Guards against dividing by zero when both bends are zero.
				if (s1 + s2 == 0) {
					x = curve_x[0];
					y = curve_y[0];
				} else {
					y = curve_y[0] + s1 * (curve_y[1] - curve_y[0])
							/ (s1 + s2);
					x = curve_x[0] + s1 * (curve_x[1] - curve_x[0])
							/ (s1 + s2);
				}
			}
			mid_x = x;
			mid_y = y;
			// Inputs at or past the split use the falling shape from the split to the end, with
			// bend s2. Earlier inputs use the rising shape from the start to the split, with bend
			// s1.
			if (x_value >= x) {
				rising = false;
				curve_k = s2;
				curve_x[0] = mid_x;
				curve_y[0] = mid_y;
			} else {
				rising = true;
				curve_k = s1;
				curve_x[1] = mid_x;
				curve_y[1] = mid_y;
			}
			// An input exactly at the split returns the split point's Y, because ratio is 0 and
			// curve_y[0] has been moved to the split.
			if (x_value == x)
				ratio = 0;
			else
				ratio = VALID_MAX * (x_value - curve_x[0])
						/ (curve_x[1] - curve_x[0]);
			int a = curve_y[1] - curve_y[0];
			int value;
			int scale;
			// The position ratio runs from 0 to 1600 across the half-segment. The rising shape
			// uses ratio²/1600 and the falling shape uses (3200-ratio)·ratio/1600, each weighted
			// more heavily near its own end by scale.
			if (rising) {
				value = ratio * ratio / VALID_MAX;
				scale = VALID_MAX - ratio * 3 / 4;
			} else {
				value = (VALID_MAX * 2 - ratio) * ratio / VALID_MAX;
				scale = VALID_MAX / 4 + ratio * 3 / 4;
			}
			value = (value - ratio) * scale / VALID_MAX;
			// Mixes the linear position with the bend deviation weighted by the bend, then scales
			// by the half-segment's height. Example: rising, ratio 800, bend 100, height 1600:
			// value = (400-800)*1000/1600 = -250, so the result is (80000-25000)*1600/1600/100 =
			// 550 instead of the linear 800.
			ratio = (ratio * 100 + value * curve_k) * a / VALID_MAX / 100;
		} else {
			// Linear mode uses the stored slope, where 100 means a slope of 1. Example: a slope of
			// 100 from Y 0 gives Y 400 at 400 units past the start.
			ratio = (x_value - curve_x[0]) * (curve_k) / 100;
		}
		// Both modes return an offset added to the Y of the segment's first point.
		return (curve_y[0] + ratio);
	}

	/**
	 * Builds the curve from the enabled slots only and evaluates it at xvalue; trim_value shifts
	 * only the first enabled point.
	 */
	public int GetThroCurveValue(int xvalue, int trim_value,
			boolean ch_en[], float ch_output[], boolean exp_en) {

		int temp;
		int CheckNum = 0; // 计算的输入曲线中有效点的数目
		int X_buf[] = new int[CURVE_POINT_NUM];// 存储曲线中点X的位置
		int Y_buf[] = new int[CURVE_POINT_NUM];// 存储曲线中点Y的位置
		int K_buf[] = new int[CURVE_POINT_NUM];// 存储曲线中点的比例
		int num;
		int y_value;// 曲线的输出值

		// Enabled slots are packed into the front of the buffers in slot order, so CheckNum ends
		// up as the number of usable points.
		for (num = 0; num < CURVE_POINT_NUM; num++) {
			if (ch_en[num]== true) {
				// 选中的点将其位置，Y值存储
				X_buf[CheckNum] = THRO_CURVE_XPOS[num]; // 填充有效的X值
				// Converts a percent output to curve units. Example: 33.5 gives
				// (int)(33.5*1600/100) = 536.
				Y_buf[CheckNum] = (int) (ch_output[num] * VALID_MAX / CURVE_POINT_MAX);// 填充有效的Y值
				// 生成斜率
				if (CheckNum > 0) {
					temp = CheckNum - 1;
					// The slope of the segment ending at this point is stored at the previous
					// index, times 100. Example: from (0,0) to (533,536) it is 100*536/533 = 100.
					K_buf[temp] = 100 * (Y_buf[CheckNum] - Y_buf[temp])
							/ (X_buf[CheckNum] - X_buf[temp]);
				} else {
					// The trim is added before any slope is computed, so the first segment's slope
					// already includes it.
					Y_buf[0] += trim_value;
				}
				CheckNum++;
			}
		}
		y_value = GetCalculateValue(xvalue, CheckNum, X_buf, Y_buf, K_buf,
				exp_en);
		return y_value;
	}

	/**
	 * Draws the axes and labels, then overlays the curve for each set flag; all curve dots share
	 * one origin and one scale.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int k;

		paint.setColor(Color.RED);

		// x axis
		canvas.drawLine(screenWidth / 2,
				(screenHeight + FlightActivity.arrow) / 2, screenWidth,
				(screenHeight + FlightActivity.arrow) / 2, paint);
		// y axis
		canvas.drawLine(screenWidth - plotOffsetX + 0, FlightActivity.arrow,
				screenWidth - plotOffsetX, screenHeight, paint);
		// axis label
		paint.setColor(Color.GREEN);
		// Axis labels are placed relative to the axis lines, using offsets multiplied by scales.
		canvas.drawText("Input", screenWidth-40*scales, screenHeight / 2
				+ FlightActivity.arrow, paint);
		canvas.drawText("Output", screenWidth - plotOffsetX, FlightActivity.arrow+18*scales, paint);
		paint.setColor(Color.WHITE);

		// The helm settings are loaded into the static helm_* fields before sampling, because
		// CountExp reads only those fields. The values stay there after the draw.
		if (elevhelm) {
			canvas.drawText("HELM quantum & Exponential curve", screenWidth / 2,
					screenHeight * 4 / 5 + 20, paint);
			// helmFlag 0, 1 and 2 select the field set and label for ELEV, AILE and RUDD; any
			// other value draws only the title.
			if (HelmCurveFragment.helmFlag == 0) {
				helm_max = HelmCurveFragment.BarHelmbe;
				helm_min = HelmCurveFragment.BarHelmse;
				helm_adjustb = HelmCurveFragment.BarBEE;
				helm_adjusts = HelmCurveFragment.BarSEE;
				canvas.drawText("ELEV", screenWidth - plotOffsetX,
						screenHeight / 2 + FlightActivity.arrow-15*scales, paint);
				// Every input is evaluated, but a dot is drawn only when j is a multiple of fix.
				// With fix 10 that is 321 dots, with X at axis+j/fix and Y at centre-k/fix, since
				// screen Y grows downward.
				for (int j = (-VALID_MAX); j <= VALID_MAX; j++) {
					k = CountExp(j);
					if (j % fix == 0)
						canvas.drawPoint(screenWidth - plotOffsetX + j / fix,
								(screenHeight + FlightActivity.arrow) / 2 - k
										/ fix, paint);
				}
			} else if (HelmCurveFragment.helmFlag == 1) {
				helm_max = HelmCurveFragment.BarHelmba;
				helm_min = HelmCurveFragment.BarHelmsa;
				helm_adjustb = HelmCurveFragment.BarBEA;
				helm_adjusts = HelmCurveFragment.BarSEA;
				canvas.drawText("AILE", screenWidth - plotOffsetX,
						screenHeight / 2 + FlightActivity.arrow-15*scales, paint);
				for (int j = (-VALID_MAX); j <= VALID_MAX; j++) {
					k = CountExp(j);
					if (j % fix == 0)
						canvas.drawPoint(screenWidth - plotOffsetX + j / fix,
								(screenHeight + FlightActivity.arrow) / 2 - k
										/ fix, paint);
				}
			} else if (HelmCurveFragment.helmFlag == 2) {
				helm_max = HelmCurveFragment.BarHelmbr;
				helm_min = HelmCurveFragment.BarHelmsr;
				helm_adjustb = HelmCurveFragment.BarBER;
				helm_adjusts = HelmCurveFragment.BarSER;
				canvas.drawText("RUDD", screenWidth - plotOffsetX,
						screenHeight / 2 + FlightActivity.arrow-15*scales, paint);
				for (int j = (-VALID_MAX); j <= VALID_MAX; j++) {
					k = CountExp(j);
					if (j % fix == 0)
						canvas.drawPoint(screenWidth - plotOffsetX + j / fix,
								(screenHeight + FlightActivity.arrow) / 2 - k
										/ fix, paint);
				}
			}
		}

		// The throttle points are reloaded from ThroCurveFragment on every draw, so slider changes
		// show up on the next redraw.
		if (throhelm) {
			count = 0;
			ch_en[0] = ThroCurveFragment.pointLFlag;
			ch_en[1] = ThroCurveFragment.point1Flag;
			ch_en[2] = ThroCurveFragment.point2Flag;
			ch_en[3] = ThroCurveFragment.pointMFlag;
			ch_en[4] = ThroCurveFragment.point3Flag;
			ch_en[5] = ThroCurveFragment.point4Flag;
			ch_en[6] = ThroCurveFragment.pointHFlag;

			ch_out[0]=(ThroCurveFragment.pointLL-50)*2;
			ch_out[1]=(ThroCurveFragment.point11-50)*2;
			ch_out[2]=(ThroCurveFragment.point22-50)*2;
			ch_out[3]=(ThroCurveFragment.pointMM-50)*2;
			ch_out[4]=(ThroCurveFragment.point33-50)*2;
			ch_out[5]=(ThroCurveFragment.point44-50)*2;
			ch_out[6]=(ThroCurveFragment.pointHH-50)*2;

			// Only slots 1 to 5 are counted. With just the two ends and the middle enabled there
			// are no interior points among those, so the bent mode is turned off.
			for (int i = 1; i < 6; i++) {
				if (ch_en[i])
					count++;
			}
			if (count == 0)
				expOn = false;
			else
				expOn = (ThroCurveFragment.expFlag) ? true : false;

			for (int j = (-VALID_MAX); j <= VALID_MAX; j++) {
				// The throttle curve is trimmed by twice FlightActivity.throIDec, and the trim is
				// applied to its first enabled point.
				k = GetThroCurveValue(j, FlightActivity.throIDec * 2, ch_en, ch_out, expOn);
				if (j % fix == 0)
					canvas.drawPoint(screenWidth - plotOffsetX + j / fix,
							(screenHeight + FlightActivity.arrow) / 2 - k / fix, paint);
			}
			// Shows ThroCurveFragment.adjustratio in the spot where the helm curve shows its
			// channel name.
			canvas.drawText(Float.toString(ThroCurveFragment.adjustratio), screenWidth - plotOffsetX,
					screenHeight / 2 + FlightActivity.arrow-15*scales, paint);
			canvas.drawText("Throttle curve", screenWidth / 2, screenHeight * 4 / 5 + 20,
					paint);
		}

		// Same steps as the throttle block, using the pitch arrays and expSFlag, and with no trim.
		if (screwpitch) {

			count = 0;
			ch_ens[0] = ScrewCurveFragment.pointLSFlag;
			ch_ens[1] = ScrewCurveFragment.point1SFlag;
			ch_ens[2] = ScrewCurveFragment.point2SFlag;
			ch_ens[3] = ScrewCurveFragment.pointMSFlag;
			ch_ens[4] = ScrewCurveFragment.point3SFlag;
			ch_ens[5] = ScrewCurveFragment.point4SFlag;
			ch_ens[6] = ScrewCurveFragment.pointHSFlag;

			ch_outs[0]=ScrewCurveFragment.pointLLS;
			ch_outs[1]=ScrewCurveFragment.point11S;
			ch_outs[2]=ScrewCurveFragment.point22S;
			ch_outs[3]=ScrewCurveFragment.pointMMS;
			ch_outs[4]=ScrewCurveFragment.point33S;
			ch_outs[5]=ScrewCurveFragment.point44S;
			ch_outs[6]=ScrewCurveFragment.pointHHS;


			for (int i = 1; i < 6; i++) {
				if (ch_ens[i])
					count++;
			}

			if (count == 0)
				expSOn = false;
			else
				expSOn = (ScrewCurveFragment.expSFlag) ? true : false;

			for (int j = (-VALID_MAX); j <= VALID_MAX; j++) {
				k = GetThroCurveValue(j, 0, ch_ens, ch_outs, expSOn);
				if (j % fix == 0)
					canvas.drawPoint(screenWidth - plotOffsetX + j / fix,
							(screenHeight + FlightActivity.arrow) / 2 - k / fix, paint);
			}
			canvas.drawText(Float.toString(ScrewCurveFragment.adjustratio), screenWidth
					- plotOffsetX,screenHeight / 2 + FlightActivity.arrow-15*scales, paint);
			canvas.drawText("Screw Pitch(PIT)curve", screenWidth / 2,
					screenHeight * 4 / 5 + 20, paint);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Asks for a redraw once the surface exists; the curves are drawn in onDraw, not through a
	 * canvas locked from the holder.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		invalidate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
