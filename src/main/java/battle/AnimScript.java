/*
 * Loads a battle-effect script from a resource and replays it onto a Graphics, moving and painting
 * the effect giver's sprite, target sprites, a shared effect sprite and a marker sprite. load
 * reads a table of shorts into the static scripts array and sets mode. play (one row per frame)
 * and playGroup (one row per index) then read that row as a stream of opcodes, some followed by
 * operands taken with ++i. All state is static: offsetX/offsetY hold the last computed anchor and
 * posX/posY hold per-target anchors, so the order of opcodes inside a row and across calls decides
 * where later drawing lands. load must run before either player for script-driven modes.
 */
package battle;

import app.game.TitleScreen;
import app.game.TopLeftSprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * バトルエフェクトアニメーション表示制御用。
 * シナリオデータを読み込み、指定されたシナリオ№に従ってアニメーション表示を行う。
 * singleton。
 */
public final class AnimScript {
	/**
	 * Created on first getInstance call; every field is static, so all callers share the loaded
	 * script and anchors through this one object.
	 */
	private		static	AnimScript			instance = null;
	/**
	 * Rows are indexed by frame (play) or by scenario index (playGroup), from 1 to the count in
	 * the file; load never fills row 0. Each row is a flat list of opcodes and their operands. The
	 * array is null after a load of the special number or of a missing resource.
	 */
	public		static	int[][]				scripts  = null;
	/**
	 * Selects the opcode set. play handles modes 0 to 7 and playGroup handles 16 to 23; any other
	 * value makes both draw nothing.
	 */
	private		static	int					mode;
	/**
	 * Shared anchor written by moveAlongCurve, alignTo and opcode 12, and read by opcodes 5 and 13
	 * and the hardcoded frames, so it carries over between opcodes and between calls.
	 */
	private		static	int					offsetX;
	private		static	int					offsetY;
	// 複数表示用属性値
	private		static	int[]				posX     = new int[6];
	/**
	 * Per-target anchors filled by alignAll and read by showFrames. With only six slots, alignAll
	 * throws ArrayIndexOutOfBoundsException when given more than six targets.
	 */
	private		static	int[]				posY     = new int[6];
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static AnimScript getInstance() {
		if (instance == null) {
			instance = new AnimScript();
		}
		return instance;
	}
	
	/**
	 * 指定されたシナリオデータを読み込み、アニメーション表示で利用出来るようにする。
	 * 同時に、スクリプト開始時の表示設定の設定を行う。
	 * 
	 * @param	scenarioNo	シナリオ番号
	 */
	public final void load(int scenarioNo) {
		// Cleared first so a skipped, missing or failed load never leaves rows from the previous
		// scenario in place.
		scripts = null;
		// For 1705009, play runs a hardcoded timeline in mode 0, so no resource is read and
		// scripts stays null.
		if (scenarioNo == 1705009) {
			mode = 0;
			return;
		}
		// The resource name is the number appended to "/text/", e.g. 1234 gives "/text/1234". If
		// it is missing, scripts stays null and mode keeps its previous value.
		InputStream is = getClass().getResourceAsStream("/text/" + scenarioNo);
		if (is == null) {
			return;
		}
		DataInputStream dis = new DataInputStream(is);
		try {
			// シナリオデータを２次元配列形式で読み込む。
			int size = dis.readShort();
			// One extra slot so rows can be addressed 1..size directly by frame number.
			scripts = new int[size + 1][];
			mode    = dis.readShort();
			// Rows are stored in reverse: with size 3, the first row read goes to scripts[3] and
			// the last to scripts[1].
			for (int i = size; i > 0; i--) {
				int	len = dis.readShort();
				// A length of zero or less leaves the row null, which the players treat as a frame
				// with nothing to do.
				if (len > 0) {
					scripts[i] = new int[len];
					for (int j = 0; j < len; j++) {
						// readShort sign-extends, so opcodes and operands range from -32768 to
						// 32767, which allows negative move amounts.
						scripts[i][j] = dis.readShort();
					}
				}
			}
			dis.close();
		} catch (IOException e) {
			// On an IOException the partly filled array stays in scripts, and rows not yet read
			// remain null.
			System.err.println("err no = " + scenarioNo);
			e.printStackTrace();
		}
	}
	
	/**
	 * 指定されたシナリオ番号と対象に対して、アニメーション表示を行う。
	 * 
	 * @param	g			表示先のグラフィックス
	 * @param	scenarioNo	シナリオ番号
	 * @param	frame		フレーム番号
	 * @param	adder		効果付与者（攻撃者など）
	 * @param	addee		効果付加の対象者（守備者など）
	 * @param	adderEffect	効果付与者エフェクトクラス配列
	 * @param	addeeEffect	対象者エフェクトクラス配列
	 * @param	effect		エフェクト用共通スプライト
	 * @param	target		マーカー用共通スプライト
	 * @param	addeesPixels	対象者のピクセル配列
	 * @param	directions	対象者の表示方向
	 */
	public final void play(Graphics g, int scenarioNo, int frame, int adder, int addee,
			               BattleEffect[] adderEffect , BattleEffect[] addeeEffect ,
			               TopLeftSprite effect, TopLeftSprite target,
			               int[][] addeesPixels , boolean[] directions) {
		// A null row for a positive frame means nothing happens this frame. The special number
		// skips this check because its frames are hardcoded and scripts is null for it.
		if ((scenarioNo != 1705009)
				&& (scripts[frame] == null) && (frame > 0)) {
			return;
		}
		
		switch (mode) {
		case 0:
			// Only the special number takes this hardcoded path; other mode-0 scripts go on to the
			// opcode loop below.
			if (scenarioNo == 1705009) {
				// スクリプトを使わず、フレーム番号に従って表示する
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				TopLeftSprite	addeeSprite = addeeEffect[addee].sprite;
				BattleEffect	addeeEffector = addeeEffect[addee];
				int[]			addeePixels	= addeesPixels[addee];
				boolean         direction   = directions[0];

				// Frame 1 shows the giver. Frames 2 to 6 place the effect on a curve at falling
				// progress. Frames 8 to 14 shake the target and step the marker and effect
				// animations. Frames 15 to 24 run the curve again at rising progress, and frame 25
				// resets the sequences. With direction set, the target moves +1 in x on each of
				// frames 2 to 7 (+6 in total), then -4 at frame 8 and -2 at frame 10, ending where
				// it started.
				switch (frame) {
				case 1:
					adderSprite.setVisible(true);
					break;
				case 2:
					if (direction) {
						addeeSprite.move(+1, 0);
					}
					// The sprite arguments are given as source = target sprite and target = giver
					// sprite. Progress 0.9 therefore lies close to the giver's position, and
					// frames 3 to 6 step down to 0.1 with curvature 3.
					moveAlongCurve(0.9, addeeSprite, adderSprite, 3);
					effect.setPosition(offsetX, offsetY);
					effect.paint(g);
					break;
				case 3:
					if (direction) {
						addeeSprite.move(+1, 0);
					}
					moveAlongCurve(0.7, addeeSprite, adderSprite, 3);
					effect.setPosition(offsetX, offsetY);
					effect.paint(g);
					break;
				case 4:
					if (direction) {
						addeeSprite.move(+1, 0);
					}
					moveAlongCurve(0.5, addeeSprite, adderSprite, 3);
					effect.setPosition(offsetX, offsetY);
					effect.paint(g);
					break;
				case 5:
					if (direction) {
						addeeSprite.move(+1, 0);
					}
					moveAlongCurve(0.3, addeeSprite, adderSprite, 3);
					effect.setPosition(offsetX, offsetY);
					effect.paint(g);
					break;
				case 6:
					if (direction) {
						addeeSprite.move(+1, 0);
					}
					moveAlongCurve(0.1, addeeSprite, adderSprite, 3);
					effect.setPosition(offsetX, offsetY);
					effect.paint(g);
					break;
				case 7:
					if (direction) {
						addeeSprite.move(+1, 0);
					}
					effect.paint(g);
					break;
				case 8:
					if (direction) {
						// Repaints the target's own pixel array at its current position with alpha
						// processing before it is moved, using the sprite width as scan length.
						g.drawRGB(addeePixels, 0, addeeSprite.getWidth(),
							addeeSprite.getX(), addeeSprite.getY(),
							addeeSprite.getWidth(),
							addeeSprite.getHeight(), true);
						addeeSprite.move(-4, 0);
					}
					// The effect frame is advanced before painting, while the marker is painted
					// and then advanced, so the marker shows its current frame and the effect
					// shows its next one.
					effect.nextFrame();
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 9:
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 10:
					if (direction) {
						g.drawRGB(addeePixels, 0, addeeSprite.getWidth(),
								addeeSprite.getX(), addeeSprite.getY(),
								addeeSprite.getWidth(),
								addeeSprite.getHeight(), true);
							addeeSprite.move(-2, 0);
						}
					effect.nextFrame();
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 11:
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 12:
					if (direction) {
						g.drawRGB(addeePixels, 0, addeeSprite.getWidth(),
								addeeSprite.getX(), addeeSprite.getY(),
								addeeSprite.getWidth(),
								addeeSprite.getHeight(), true);
						}
					effect.nextFrame();
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 13:
					if (direction) {
						g.drawRGB(addeePixels, 0, addeeSprite.getWidth(),
								addeeSprite.getX(), addeeSprite.getY(),
								addeeSprite.getWidth(),
								addeeSprite.getHeight(), true);
						}
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 14:
					effect.nextFrame();
					target.paint(g);
					target.nextFrame();
					effect.paint(g);
					break;
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					// Progress is 0.0 at frame 15, 0.5 at frame 20 and 0.9 at frame 24. Curvature
					// 1 divides the arc term by less than the 3 used in frames 2 to 6, so this arc
					// rises higher.
					moveAlongCurve((frame - 15) / 10.0, 
							addeeSprite, adderSprite, 1);
					effect.setPosition(offsetX, offsetY);
					effect.paint(g);
					break;
				case 25:
					adderSprite.setVisible(false);
					// A seven-step sequence that holds frame 0 for three steps and frame 1 for two
					// before showing frames 2 and 3.
					target.setFrameSequence(new int[] {0, 0, 0, 1, 1, 2, 3});
					// Anchors the marker at the target's bound point for this effect type, then
					// parks the effect back on the giver for the next pass.
					alignTo(adderEffector, addeeEffector);
					target.setPosition(offsetX, offsetY);
					
					effect.setFrameSequence(new int[] {0, 1, 2, 3, 4});
					effect.setPosition(adderSprite.getX(), adderSprite.getY());
					break;
				default:
					break;
				}
				// Leaves the mode switch so the special number never reaches the opcode loop.
				break;
			}
			// Opcodes that take operands read them with ++i. A row whose operand count does not
			// match its opcodes therefore shifts every later opcode. Here 1 aligns to the target
			// and puts the effect on the giver, 2 sets the giver's visibility, 3 sets the effect
			// frame, 4 paints the effect, 5 draws the marker at the anchor, 7 and 8 shift the
			// target with and without a redraw, and 13 places the marker.
			for (int i = 0; i < scripts[frame].length; i++) {
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				TopLeftSprite	addeeSprite = addeeEffect[addee].sprite;
				BattleEffect	addeeEffector = addeeEffect[addee];
				int[] 			addeePixels = addeesPixels[addee];
				boolean         direction   = directions[0];
				
				switch (scripts[frame][i]) {
				case 1:
					alignTo(adderEffector, addeeEffector);
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					// An operand of 0 hides the giver and any other value shows it; paint is
					// called in both cases.
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 7:
					// Java evaluates arguments left to right, so the first ++i supplies dx and the
					// second supplies dy.
					shiftAndRedraw(g, direction , addeePixels,
								   addeeSprite, scripts[frame][++i],
								   scripts[frame][++i]);
					break;
				case 8:
					shiftAndRedraw(g, direction, null,
								   addeeSprite, scripts[frame][++i],
								   scripts[frame][++i]);
					break;
				case 13:
					// Falls into default, which only breaks, so this opcode only sets the marker
					// position.
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		// Multi-target variant. Opcode 1 fills posX/posY for every target, 6 draws the marker at
		// each, and 9 and 10 shift every visible target with and without redrawing its pixels.
		case 1:
			for (int i = 0; i < scripts[frame].length; i++) {
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				switch (scripts[frame][i]) {
				case 1:
					alignAll(adderEffector, addeeEffect);
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 6:
					showFrames(g, addeeEffect,  target, scripts[frame][++i]);
					break;
				case 9:
					shiftVisible(g, addeeEffect,  directions,
							addeesPixels, scripts[frame][++i],
							scripts[frame][++i]);
					break;
				case 10:
					shiftVisible(g, addeeEffect,  directions,
							null, scripts[frame][++i],
							scripts[frame][++i]);
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		// Single anchor like mode 0, but the align target is read from adderEffect at index addee,
		// so the anchor comes from the giver's own array.
		case 2:
			for (int i = 0; i < scripts[frame].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				BattleEffect	addeeEffector = adderEffect[addee];
				switch (scripts[frame][i]) {
				case 1:
					alignTo(adderEffector, addeeEffector);
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		// Like mode 1, but alignAll, showFrames and the per-slot anchors all use the giver's array
		// instead of the targets'.
		case 3:
			for (int i = 0; i < scripts[frame].length; i++) {
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				switch (scripts[frame][i]) {
				case 1:
					alignAll(adderEffector, adderEffect);
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 6:
					showFrames(g, adderEffect,  target, scripts[frame][++i]);
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		// No alignment here. Opcode 1 only parks the effect on the giver, and opcode 12 sets the
		// anchor directly: operands 10 and 20 with a TitleScreen offset of (5, 0) give an anchor
		// of (15, 20).
		case 4:
			for (int i = 0; i < scripts[frame].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				TopLeftSprite	addeeSprite = addeeEffect[addee].sprite;
				int[] 			addeePixels = addeesPixels[addee];
				boolean         direction   = directions[0];
				
				switch (scripts[frame][i]) {
				case 1:
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 7:
					shiftAndRedraw(g, direction , addeePixels,
								   addeeSprite, scripts[frame][++i],
								   scripts[frame][++i]);
					break;
				case 8:
					shiftAndRedraw(g, direction, null,
								   addeeSprite, scripts[frame][++i],
								   scripts[frame][++i]);
					break;
				case 12:
					offsetX = scripts[frame][++i] + TitleScreen.offsetX;
					offsetY = scripts[frame][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		// Like mode 4 with opcodes 7 and 8 replaced by 9 and 10, which shift all visible targets
		// instead of one.
		case 5:
			for (int i = 0; i < scripts[frame].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				switch (scripts[frame][i]) {
				case 1:
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 9:
					shiftVisible(g, addeeEffect ,  directions,
							addeesPixels, scripts[frame][++i],
							scripts[frame][++i]);
					break;
				case 10:
					shiftVisible(g, addeeEffect,  directions,
							null, scripts[frame][++i],
							scripts[frame][++i]);
					break;
				case 12:
					offsetX = scripts[frame][++i] + TitleScreen.offsetX;
					offsetY = scripts[frame][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		// Uses only the basic opcodes 1 to 5 plus 12 and 13; mode 7 below accepts the same set.
		case 6:
			for (int i = 0; i < scripts[frame].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				switch (scripts[frame][i]) {
				case 1:
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[frame][++i] + TitleScreen.offsetX;
					offsetY = scripts[frame][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		case 7:
			for (int i = 0; i < scripts[frame].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				switch (scripts[frame][i]) {
				case 1:
					if (effect != null) {
						effect.setPosition(adderSprite.getX(), adderSprite.getY());
					}
					break;
				case 2:
					adderSprite.setVisible(0 != scripts[frame][++i]);
					adderSprite.paint(g);
					break;
				case 3:
					effect.setFrame(scripts[frame][++i]);
					break;
				case 4:
					effect.paint(g);
					break;
				case 5:
					showFrame(g, target, scripts[frame][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[frame][++i] + TitleScreen.offsetX;
					offsetY = scripts[frame][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * ２点間を移動する際に、中間点を頂点とする二次曲線にそって移動する。
	 * 算出した座標はフィールドにセットされる。
	 *
	 * @param  progress  移動中を表す割合
	 * @param  source  ベースとなるスプライト
	 * @param  target  移動するスプライト
	 * @param  curvature  曲率
	 */
	private static void moveAlongCurve(double progress, TopLeftSprite source,
							TopLeftSprite target, int curvature) {
		// Start point: two thirds across the source's width, with its bottom lined up with the
		// target sprite's bottom.
		final int	x1 = source.getX() + (source.getWidth() << 1) / 3;
		final int	y1 = source.getY()  + source.getHeight()
									- target.getHeight();
		// Weight points for the middle term: x2 lies past the start by the target's x, and y2 is a
		// tenth of the summed y values, subtracted to lift the path.
		final int	x2 = x1 + target.getX();
		final int	y2 = (source.getY() + target.getY()) / 10;
		// The blend is (1-t)^2*start + t^2*end + t(1-t)*mid. Source at (0,100) sized 30x40 and
		// target at (120,50) with height 20 give start (20,120), x2 140 and y2 15. At t=0.5, bx =
		// 5+30+35 = 70 and by = 30+12.5-3.75 = 38 with curvature 1 (41 with curvature 3). The
		// casts truncate the results.
		final int	bx = (int) ((1 - progress) * (1 - progress) * x1
							 + progress * progress * target.getX()
							 + progress * (1 - progress) * x2);
		final int	by = (int) ((1 - progress) * (1 - progress) * y1
							 + progress * progress * target.getY()
							 - progress * (1 - progress) * y2 / curvature);
		// Only the shared anchor changes; neither sprite is moved.
		offsetX = bx;
		offsetY = by;
	}
	
	/**
	 * 対象スプライトを表示位置からの相対位置を求める。
	 * 算出した座標はフィールドにセットされる。
	 * 
	 * @param	source	始点
	 * @param	target	終点
	 */
	private static void alignTo(BattleEffect source,
			BattleEffect target) {
		// Effect type times two picks a pair of bound entries, even for x and odd for y; type 2
		// reads bounds 4 and 5. The source's effect offset is then subtracted so the effect's own
		// reference point lands on that bound.
		offsetX = target.getBaseX() + target.getBound(source.getEffectType() << 1)
				- source.getEffectOffset(0);
		offsetY = target.getBaseY() + target.getBound((source.getEffectType() << 1) + 1)
				- source.getEffectOffset(1);
	}
	
	/**
	 * 対象スプライトを表示位置からの相対位置を求める。
	 * 算出した座標はフィールドにセットされる。
	 * 
	 * @param	source	始点
	 * @param	targets	終点
	 */
	private static void alignAll(BattleEffect source,
			BattleEffect[] targets) {
		// Same formula as alignTo, applied per target into the matching posX/posY slot.
		for (int i = 0; i < targets.length; i++) {
			posX[i] = targets[i].getBaseX() + targets[i].getBound(source.getEffectType() << 1)
					- source.getEffectOffset(0);
			posY[i] = targets[i].getBaseY() + targets[i].getBound((source.getEffectType() << 1) + 1)
					- source.getEffectOffset(1);
		}
	}
	
	/**
	 * 引数で指定されたスプライトを移動する。
	 * 
	 * @param	g			表示先のグラフィックス
	 * @param	direction	方向
	 * @param	addeePixels	ピクセル値
	 * @param	addeeSprite	移動するスプライト
	 * @param	dx			移動量（X方向）
	 * @param	dy			移動量（Y方向）
	 */
	private static void shiftAndRedraw(Graphics g, boolean direction,
			int[] addeePixels, TopLeftSprite addeeSprite,
			int dx, int dy) {
		// Does nothing unless direction is set. The sprite is moved first and its pixels are drawn
		// at the new position, which is the reverse of the hardcoded frames. Null pixels mean the
		// sprite only moves.
		if (direction) {
			addeeSprite.move(dx, dy);
			if (addeePixels != null) {
				g.drawRGB(addeePixels, 0, addeeSprite.getWidth(),
						addeeSprite.getX(), addeeSprite.getY(),
						addeeSprite.getWidth(),
						addeeSprite.getHeight(), true);
			}
		}
	}
	
	/**
	 * 引数で指定れたスプライト配列の状態を見て移動する。
	 * 
	 * @param	g			表示先のグラフィックス
	 * @param	adderEffect	効果付与者エフェクトクラス配列
	 * @param	directions	方向
	 * @param	addeesPixels	ピクセル値配列
	 * @param	dx			移動量（X方向）
	 * @param	dy			移動量（Y方向）
	 */
	private void shiftVisible(Graphics g, BattleEffect[] adderEffect, 
			                   boolean[] directions, int[][] addeesPixels,
			                   int dx, int dy) {
		// Both loops skip invisible sprites and differ only in whether a pixel array is passed.
		// directions is indexed per entry, so it needs at least as many elements as the effect
		// array.
		if (addeesPixels == null) {
			for (int i = 0; i < adderEffect.length; i++) {
				if (adderEffect[i].sprite.isVisible()) {
					shiftAndRedraw(g, directions[i], null,
							adderEffect[i].sprite,  dx, dy);
				}
			}
			return;
		}
		for (int i = 0; i < adderEffect.length; i++) {
			if (adderEffect[i].sprite.isVisible()) {
				shiftAndRedraw(g, directions[i], addeesPixels[i],
						adderEffect[i].sprite,  dx, dy);
			}
		}
	}
	
	/**
	 * 指定された座標位置にスプライトを描画する。
	 * 
	 * @param	g			表示先のグラフィックス
	 * @param	sprite		描画対象のスプライト
	 * @param	frame		フレーム番号
	 * @param	dx			移動先のX座標
	 * @param	dy			移動先のY座標
	 */
	private static void showFrame(Graphics g, TopLeftSprite sprite, 
			                      int frame, int dx, int dy) {
		// Leaves the sprite at the given position with the given frame after painting, and later
		// opcodes see that state.
		sprite.setFrame(frame);
		sprite.setPosition(dx, dy);
		sprite.paint(g);
	}
	
	/**
	 * 複数のターゲットスプライトを描画する。
	 * 
	 * @param	g			表示先のグラフィックス
	 * @param	addeeEffect	効果対象者エフェクトクラス配列
	 * @param	sprite		描画対象のスプライト
	 * @param	frame		フレーム番号
	 */
	private void showFrames(Graphics g, BattleEffect[] addeeEffect,  TopLeftSprite sprite, 
							int frame) {
		// Reuses one sprite, drawn once per qualifying entry at posX/posY, so alignAll must
		// already have filled those slots. Entries on side 0 are drawn even when their sprite is
		// invisible.
		for (int i = 0; i < addeeEffect.length; i++) {
			if (addeeEffect[i].getSide() == 0
					|| addeeEffect[i].sprite.isVisible()) {
				showFrame(g, sprite, frame, posX[i], posY[i]);
			}
		}
	}
	
	/**
	 * 引数で指定したシナリオ番号、初回効果付与者・対象者に基づき、
	 * 効果と対象の組み合わせ毎のアニメーション表示を行う。
	 * 
	 * @param	g			表示先のグラフィックス
	 * @param	scenarioNo	シナリオ番号
	 * @param	adder		効果付与者
	 * @param	addee		効果付与対象者
	 * @param	addeeEffect	対象者エフェクトクラス配列
	 * @param	adderEffect	効果付与者エフェクトクラス配列
	 * @param	effect		エフェクトスプライト配列
	 * @param	target		効果到達点スプライト
	 * @param	addeesPixels	対象者ピクセル配列
	 * @param	directions	対象者の表示方向
	 */
	public final void playGroup(Graphics g, int scenarioNo, int adder, int addee, 
			BattleEffect[] addeeEffect, BattleEffect[] adderEffect, TopLeftSprite[] effect, 
			TopLeftSprite target, int[][] addeesPixels, boolean[] directions) {
		// Here the row is chosen by scenarioNo instead of a frame. A null scripts array returns at
		// once, and a null row returns when scenarioNo is positive.
		if ((scripts == null) || (scripts[scenarioNo] == null)
				&& (scenarioNo > 0)) {
			return;
		}
		
		switch (mode) {
		// Opcode 17 toggles the target's visibility only when direction is set. 15 moves the giver
		// without drawing, and 16 moves it and redraws its pixels with direction forced on. 19
		// puts effect[0] on the target sprite, and 21 paints effect[0] at a frame.
		case 16:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				TopLeftSprite	addeeSprite = addeeEffect[addee].sprite;
				BattleEffect	addeeEffector = addeeEffect[addee];
				
				boolean			direction   = directions[0];
				// The giver's pixels are looked up in the same array as the targets' pixels, at
				// the giver's index.
				int[]			adderPixels	= addeesPixels[adder];

				switch (scripts[scenarioNo][i]) {
				case 1:
					alignTo(adderEffector, addeeEffector);
					break;
				case 17:
					setVisibleAndPaint(g, addeeSprite, direction, 0 != scripts[scenarioNo][++i]);
					break;
				case 5:
					showFrame(g, target, scripts[scenarioNo][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					// Unlike play, opcode 13 breaks explicitly here.
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 19:
					effect[0].setPosition(addeeSprite.getX(), addeeSprite.getY());
					break;
				case 21:
					paintFrame(g, effect[0], direction , scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		// Multi-target variant. Opcode 18 toggles visibility of every target not in condition 2,
		// and 20 moves effect[cnt] onto each target sprite, so effect needs at least as many
		// entries as addeeEffect. 22 then paints each paired effect.
		case 17:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				int[]			adderPixels	= addeesPixels[adder];

				switch (scripts[scenarioNo][i]) {
				case 1:
					alignAll(adderEffector, addeeEffect);
					break;
				case 6:
					showFrames(g, addeeEffect,  target, scripts[scenarioNo][++i]);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 18:
					setVisibleAll(g, addeeEffect, directions, 0 != scripts[scenarioNo][++i]);
					break;
				case 20:
					for(int cnt = 0; cnt < addeeEffect.length ;cnt++){
						effect[cnt].setPosition(addeeEffect[cnt].sprite.getX(),
												addeeEffect[cnt].sprite.getY());
					}
					break;
				case 22:
					paintFrames(g, addeeEffect, effect, directions, scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		// Same as mode 16's alignment, but the anchor comes from adderEffect at index addee, and
		// there are no visibility or effect-sprite opcodes.
		case 18:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				BattleEffect	addeeEffector = adderEffect[addee];
				int[]			adderPixels	= addeesPixels[adder];
				
				switch (scripts[scenarioNo][i]) {
				case 1:
					alignTo(adderEffector, addeeEffector);
					break;
				case 5:
					showFrame(g, target, scripts[scenarioNo][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		// Like mode 17's anchoring, but alignAll and showFrames work over the giver's own array.
		case 19:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				BattleEffect	adderEffector = adderEffect[adder];
				int[]			adderPixels	= addeesPixels[adder];

				switch (scripts[scenarioNo][i]) {
				case 1:
					alignAll(adderEffector, adderEffect);
					break;
				case 6:
					showFrames(g, adderEffect,  target, scripts[scenarioNo][++i]);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		// Mode 16 without opcode 1: the anchor comes only from opcode 12 or earlier state.
		case 20:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				TopLeftSprite	addeeSprite = addeeEffect[addee].sprite;
				
				boolean			direction   = directions[0];
				int[]			adderPixels	= addeesPixels[adder];

				switch (scripts[scenarioNo][i]) {
				case 5:
					showFrame(g, target, scripts[scenarioNo][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 17:
					setVisibleAndPaint(g, addeeSprite, direction, 0 != scripts[scenarioNo][++i]);
					break;
				case 19:
					effect[0].setPosition(addeeSprite.getX(), addeeSprite.getY());
					break;
				case 21:
					paintFrame(g, effect[0], direction , scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		// Mode 17 without alignment or opcode 6, so per-target drawing goes through effect sprites
		// only.
		case 21:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				int[]			adderPixels	= addeesPixels[adder];

				switch (scripts[scenarioNo][i]) {
				case 5:
					showFrame(g, target, scripts[scenarioNo][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 18:
					setVisibleAll(g, addeeEffect, directions, 0 != scripts[scenarioNo][++i]);
					break;
				case 20:
					for(int cnt = 0; cnt < addeeEffect.length ; ++cnt){
						effect[cnt].setPosition(addeeEffect[cnt].sprite.getX(),
								addeeEffect[cnt].sprite.getY());
					}
					break;
				case 22:
					paintFrames(g, addeeEffect, effect, directions, scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		// Movement and marker opcodes only; mode 23 below accepts the same set.
		case 22:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				int[]			adderPixels	= addeesPixels[adder];
				
				switch (scripts[scenarioNo][i]) {
				case 5:
					showFrame(g, target, scripts[scenarioNo][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		case 23:
			for (int i = 0; i < scripts[scenarioNo].length; i++) {
				if (scripts == null) {
					break;
				}
				TopLeftSprite	adderSprite = adderEffect[adder].sprite;
				int[]			adderPixels	= addeesPixels[adder];
				
				switch (scripts[scenarioNo][i]) {
				case 5:
					showFrame(g, target, scripts[scenarioNo][++i], offsetX, offsetY);
					break;
				case 12:
					offsetX = scripts[scenarioNo][++i] + TitleScreen.offsetX;
					offsetY = scripts[scenarioNo][++i] + TitleScreen.offsetY;
					break;
				case 13:
					target.setPosition(offsetX, offsetY);
					break;
				case 15:
					adderSprite.move(scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				case 16:
					shiftAndRedraw(g, true, adderPixels,
							adderSprite, scripts[scenarioNo][++i],
							scripts[scenarioNo][++i]);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 表示方向が有効な場合のみ、表示状態を切り替えて描画する
	private static void setVisibleAndPaint(Graphics g, TopLeftSprite sprite, boolean direction, boolean visible) {
		// With direction unset, visibility is left unchanged. Hiding never paints, and showing
		// paints at once.
		if (direction) {
			sprite.setVisible(visible);
			if (visible) {
				sprite.paint(g);
			}
		}
	}
	
	// 状態が2以外の対象者すべてに表示状態の切り替えを行う
	private void setVisibleAll(Graphics g, BattleEffect[] addeeEffect, boolean[] directions, boolean visible) {
		// Entries with condition 2 are skipped and keep their current visibility; each other entry
		// is gated by its own direction flag.
		for (int i = 0; i < addeeEffect.length; i++) {
			if (addeeEffect[i].getCondition() != 2) {
				setVisibleAndPaint(g, addeeEffect[i].sprite, directions[i], visible);
			}
			
		}
	}

	// 表示方向が有効な場合のみ、指定フレームで描画する
	private static void paintFrame(Graphics g, TopLeftSprite sprite, boolean direction, int frame) {
		// The frame is set only when direction is on, so a skipped call leaves the sprite's
		// previous frame in place.
		if (direction) {
			sprite.setFrame(frame);
			sprite.paint(g);
		}
	}
	
	// 状態が2以外の対象者に対応するスプライトを指定フレームで描画する
	private void paintFrames(Graphics g, BattleEffect[] addeeEffect, TopLeftSprite[] effect, boolean[] directions, 
			int frame) {
		// effect[i] is paired with addeeEffect[i] and directions[i], so all three arrays must line
		// up by index.
		for (int i = 0; i < addeeEffect.length; i++) {
			if (addeeEffect[i].getCondition() != 2) {
				paintFrame(g, effect[i], directions[i] , frame);
			}
		}
	}
}
