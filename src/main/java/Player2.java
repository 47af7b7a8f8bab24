/*
 * Holds the player's lives, health, score, combo and stun state. handleInput turns key codes into
 * flags and animation choices. update runs once per tick and turns those flags into animation
 * changes. Each tick, update also moves the sprite through world.moveActor at a speed that ramps
 * up to 4, checks attack hits with world.checkHits, and advances the combo timers. render draws
 * the current frame, mirrored when facing left; the attack frame replaces it while attackingNow is
 * set. restart resets the sprite for a new game, loseLife for another try and placeAt for a new
 * position.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2 extends Sprite
{
	public boolean dying = false;
	public int lives = 0;
	public AnimFrame frames[];
	public boolean attacking = false;
	public Sprite target;
	public boolean facingRight = true;
	public boolean moving = false;
	public boolean movingRight = true;
	public boolean ducking = false;
	public boolean guarding = false;
	public int baseY;
	public int spin = 0;
	public boolean raised = false;
	public boolean attackingNow = false;
	public boolean attackHit = false;
	public int targetMode = 10;
	public int cooldown = 0;
	public int comboStep = 0;
	public boolean stunned = false;
	public boolean controllable = true;
	public int stunMeter = 0;
	public int comboTimer = -1;
	public int shotCooldown = 0;
	public int score = 0;
	public int elapsed = 0;
	public boolean bonusEnabled = true;
	public int timeLeft = 0;
	public int levelBonus = 0;
	public int timeLimit = 3000;
	/**
	 * Time bonus is timeLimit minus elapsed, floored at 0. Level bonus is (health + lives*100)*3.
	 * For example, health 80, 2 lives and elapsed 2500 give timeLeft 500 and levelBonus 840, so
	 * score rises by 1340.
	 */
	public final void awardBonus()
	{
		if (bonusEnabled)
		{
			this.timeLeft = this.timeLimit - elapsed;
			if (this.timeLeft < 0)
				this.timeLeft = 0;
			this.levelBonus = (this.health + this.lives*100)*3;
			this.score += this.timeLeft + this.levelBonus;
		}
		else
		{
			this.timeLeft = 0;
			this.levelBonus = 0;
		}
	}
	/**
	 * Points are dropped while bonusEnabled is false.
	 */
	public final void addScore(int points)
	{
		if (bonusEnabled)
			score += points;
	}
	public Player2(int x, int y)
	{
		super(x,y,16,29);
		// baseY keeps the starting drawOffsetY so update can restore it after the raised shift.
		baseY = drawOffsetY;
		if (world.assets.loadAnims("goodGuy.anims") == false)
			System.out.println("GoodGuy->anims hittades eJ!!!");
		frames = world.assets.getFrames("goodGuy.anims");
		image = world.assets.getImage("goodGuy.anims");
		// Must run after frames is loaded, since restart calls setAnim with it.
		restart();
	}
	private int targetCount = 0;
	/**
	 * Starts at 10000 and only shrinks. trackNearest compares the signed difference enemy.x - x,
	 * so an enemy to the left gives a negative value and always passes.
	 */
	private int nearestDistance = 10000;
	public final void placeAt(int x, int y)
	{
		this.x = x;
		this.y = y;
		setAnim(1, frames);
		spin = 0;
		moving = false;
		guarding = false;
		facingRight = true;
		stunned = false;
		elapsed = 0;
		world.fireHeld = world.upHeld = world.actionHeld = true;
	}
	public final void restart()
	{
		lives = 3;
		facingRight = true;
		health = 100;
		setAnim(1, frames);
		attacking = false;
		stunned = false;
		score = 0;
		elapsed = 0;
	}
	/**
	 * Lives are decremented first. When they reach 0, the method returns false and leaves the
	 * state untouched; for example, 1 life becomes 0 and returns false. Otherwise full health is
	 * restored and the action flags are cleared.
	 */
	public final boolean loseLife()
	{
		lives--;
		if (lives <= 0)
			return false;
		setAnim(49, frames);
		attacking = false;
		noPhysics = false;
		stunned = false;
		facingRight = true;
		dying = false;
		health = 100;
		raised = false;
		guarding = false;
		moving = false;
		return true;
	}
	/**
	 * Ignored when the frame kind is -1, when health is gone and not stunned, or when the frame's
	 * hitStrength is negative and amount is not. Either sign of amount lowers health by its size, so
	 * 15 and -15 both take 15. Invincibility skips only the loss; the hit animation still plays.
	 */
	public final boolean hurt(int amount)
	{
		if (frames[curAnim].kind == -1 || (health <= 0 && !stunned) || (frames[curAnim].hitStrength < 0 && amount >= 0))
			return false;
		if (world.game.invincible == false)
		{
			if (amount > 0)
				health -= amount;
			else
				health += amount;
		}
		// The hit animation is set on every accepted hit, then replaced by animation 15 when
		// health has run out.
		setAnim(14, frames);
		if (health <= 0)
			setAnim(15, frames);
		noPhysics = false;
		return true;
	}
	public final void render(Graphics g)
	{
		// When animation 10 and raised disagree, update has not yet applied its 10-pixel y shift,
		// so render adds it here to keep the drawn position steady.
		int yOffset = 0;
		if (curAnim == 10 && raised == false)
			yOffset = 10;
		if (curAnim != 10 && raised == true)
			yOffset = -10;
		if (attackingNow)
		{
			if (facingRight)
			{
				// Transform 0 draws unmirrored and 2 mirrors horizontally. Anchor 20 is top-left.
				g.drawRegion(image, frames[20].srcX, frames[20].srcY, frames[20].srcWidth, frames[20].srcHeight, 0,
						x - world.cameraX + frames[20].offsetX, y - world.cameraY + frames[20].offsetY + yOffset, 20);
			}
			else
			{
				// The mirrored x reflects the frame offset across the sprite width. For example,
				// width 16, offsetX 2 and srcWidth 20 draw at x-6.
				g.drawRegion(image, frames[20].srcX, frames[20].srcY, frames[20].srcWidth, frames[20].srcHeight, 2,
						x+width-world.cameraX-frames[20].offsetX-frames[20].srcWidth, y - world.cameraY + frames[20].offsetY + yOffset, 20);
			}
		}
		else
		{
			if (facingRight)
			{
				g.drawRegion(image, frames[curAnim].srcX, frames[curAnim].srcY, frames[curAnim].srcWidth, frames[curAnim].srcHeight, 0,
						x - world.cameraX + frames[curAnim].offsetX, y - world.cameraY + frames[curAnim].offsetY + yOffset, 20);
			}
			else
			{
				g.drawRegion(image, frames[curAnim].srcX, frames[curAnim].srcY, frames[curAnim].srcWidth, frames[curAnim].srcHeight, 2,
						x + width - world.cameraX - frames[curAnim].offsetX - frames[curAnim].srcWidth, y - world.cameraY + frames[curAnim].offsetY + yOffset, 20);
			}
		}
	}
	public final boolean atExit()
	{
		if (curAnim == 8)
			return true;
		return false;
	}
	public final void update()
	{
		// Stun removes control except during animation 24.
		controllable = !(stunned && curAnim != 24);
		if (curAnim == 14 && frame == 1 && !attacking)
			setAnim(1, frames);
		advanceAnim(frames);
		if (curAnim == 8)
			noPhysics = false;
		// Checks for a hit at most once per attack, since attackHit latches after the first hit.
		// Facing left mirrors hitX to width - hitX.
		if (attackingNow && attackHit == false)
		{
			if (facingRight)
			{
				if (world.checkHits(this, frames[20].hitX, frames[20].hitY, 0, frames[20].hitStrength) > 0)
					attackHit = true;
			}
			else
			{
				if (world.checkHits(this, width-frames[20].hitX, frames[20].hitY, 0, frames[20].hitStrength) > 0)
					attackHit = true;
			}
		}
		// Leaving animations 6–9 closes the attack window and clears the hit latch.
		if (attackingNow && (curAnim < 6 || curAnim > 9))
		{
			attackingNow = false;
			attackHit = false;
		}
		if (ducking && (curAnim == 0 || curAnim == 1))
			setAnim(11, frames);
		else if (!ducking && curAnim == 11)
			if (attacking)
				setAnim(0, frames);
			else
				setAnim(1, frames);
		if (guarding && (curAnim == 0 || curAnim == 1))
			handleInput(3);
		// Entering animation 10 moves y down 10 and raises the drawing offset by 10. Leaving it
		// undoes both, with raised preventing a repeat.
		if (curAnim == 10 && raised == false)
		{
			y += 10;
			drawOffsetY = baseY - 10;
			raised = true;
		}
		if (curAnim != 10 && raised == true)
		{
				y -= 10;
				drawOffsetY = baseY;
				raised = false;
		}
		// spin changes by 1 per tick up to ±4. Starting from 0, it takes four ticks to reach full
		// speed.
		if (moving)
		{
			if (movingRight && spin < 4)
				spin++;
			if (!movingRight && spin > -4)
				spin--;
		}
		if ((curAnim == 1 || curAnim == 0) && moving && spin != 0)
		{
			setAnim(2, frames);
		}
		// Speed is kept only during animations 2–9. In the air without movement, it is kept only
		// for frames of kind 1 or 2.
		if (((curAnim < 2 || curAnim > 5) && (curAnim < 6 || curAnim > 9)))
			spin = 0;
		else if (!moving && frames[curAnim].kind != 1 && frames[curAnim].kind != 2 && !onGround)
			spin = 0;
		if (curAnim == 9 && !onGround && !moving)
			spin = 0;
		// Positive spin moves in direction 1 and negative spin in direction 0, by its magnitude.
		if (spin > 0)
			world.moveActor(this, 1, spin);
		else if (spin < 0)
			world.moveActor(this, 0, -spin);
		// Breaking free needs stunMeter pushed down to -50 by presses, which takes ten presses of
		// 5, and the target dead. A meter of 50 or more ends the stun with the hit animation
		// instead.
		if (stunned && stunMeter <= -50 && curAnim != 22 && target.isDead())
		{
			setAnim(12, frames);
			stunMeter = 0;
			stunned = false;
			moving = false;
			raised = false;
			ducking = false;
		}
		if (stunned && stunMeter >= 50)
		{
			stunMeter = 0;
			stunned = false;
			moving = false;
			raised = false;
			ducking = false;
			setAnim(14, frames);
		}
		if (curAnim == 19)
			dying = true;
		if (curAnim == 17 && frame == 0)
			world.addEffect(x,y,2);
		// cooldown counts down from 10, and reaching 0 resets the combo. While it runs, the
		// pending comboStep picks the next combo animation once the current one allows it.
		if (cooldown > 0)
		{
			cooldown--;
			if (cooldown == 0)
				comboStep = 0;
			if (comboStep == 1 && (curAnim == 29 || curAnim == 30 || curAnim == 0))
			{
					setAnim(31, frames);
					comboStep = 2;
			}
			if (comboStep == 3 && (curAnim == 0 || curAnim == 32 || curAnim == 33))
			{
					setAnim(34, frames);
					comboStep = 4;
			}
			if (comboStep == 4 && (curAnim == 0 || curAnim == 37 || curAnim == 38))
					setAnim(44, frames);
			if (comboStep == 5 && (curAnim == 0 || curAnim == 47 || curAnim == 48))
					setAnim(34, frames);
		}
		// -1 means idle. Once started, the timer counts up each tick and returns to -1 when it
		// reaches 20.
		if (comboTimer >= 0)
			comboTimer++;
		if (comboTimer > 23 || comboTimer == 20)
			comboTimer = -1;
	}
	public final boolean isDead()
	{
		return false;
	}
	/**
	 * Each accepted enemy lowers the recorded distance and increments targetCount. The target is
	 * replaced only when targetMode is 0.
	 */
	public final void trackNearest(Sprite enemy)
	{
		if (enemy.x - this.x <= nearestDistance)
		{
			nearestDistance = (enemy.x - this.x);
			if (targetMode == 0)
				target = enemy;
			targetCount++;
		}
	}
	public final void handleInput(int key)
	{
		// While stunned, only keys 4, 5 and 8 matter, each lowering stunMeter by 5, clamped at
		// -50. All other input is ignored.
		if (stunned)
		{
			// while held, every attack press counts towards breaking free
			switch (key)
			{
			case 4:
			case 5:
			case 8:
				stunMeter = stunMeter - 5;
				if (stunMeter < -50)
					stunMeter = -50;
				break;
			default:
				break;
			}
			return;
		}
		if (health <= 0)
			return;
		// An attack key during animations 6–9 arms attackingNow for the hit check in update.
		if (curAnim >= 6 && curAnim <= 9 && !attackHit && (key == 4 || key == 5 || key == 8))
		{
			attackingNow = true;
			attackHit = false;
		}
		if (curAnim < 6 || curAnim > 9)
		{
			if (key == 8)
				ducking = true;
			else if (key == 11)
				ducking = false;
		}
		if (key == 3)
			guarding = true;
		else if (key == 12)
			guarding = false;
		if (key == 1)
		{
			moving = true;
			movingRight = true;
			facingRight = true;
			// The inherited facingRight field is set to the opposite of this class's own field.
			super.facingRight = false;
		}
		if (key == 0)
		{
			moving = true;
			movingRight = false;
			facingRight = false;
			super.facingRight = true;
		}
		if (key == 9 && movingRight)
			moving = false;
		if (key == 10 && !movingRight)
			moving = false;
		// A press advances the combo only while cooldown is running: steps 1 or 2 go to 3, steps 4
		// or 6 go to 5, and step 0 goes to 1. Each advance renews cooldown to 10.
		switch (key)
		{
		case 4:
		case 5:
			if (cooldown > 0 && (comboStep == 1 || comboStep == 2))
				comboStep = 3;
			else if (cooldown > 0 && (comboStep == 4 || comboStep == 6))
				comboStep = 5;
			else if (cooldown > 0 && comboStep == 0)
				comboStep = 1;
			else
				break;
			cooldown = 10;
			break;
		default:
			break;
		}
		// Animation choices apply only below animation 15. Movement keys return here because their
		// flags are already set.
		if (curAnim < 15)
			switch (key)
			{
			case 0:
			case 1:
			case 2:
				return;
			case 3:
				if (frames[curAnim].kind != 1 && frames[curAnim].kind != 5)
					setAnim(10, frames);
				break;
			case 4:
				// While shotCooldown is positive, a press only starts comboTimer, moving it from
				// -1 to 0.
				if (shotCooldown > 0)
				{
					if (comboTimer < 0)
						comboTimer++;
					break;
				}
				if (raised)
					setAnim(26, frames);
				else
				{
					if (curAnim == 1)
					{
						setAnim(28, frames);
						cooldown = 10;
					}
					if (curAnim == 0)
					{
						setAnim(44, frames);
						cooldown = 10;
						comboStep = 6;
					}
				}
				break;
			case 6:
			case 7:
				// Keys 6 and 7 start animation 6 only in the air, and turn physics off for it.
				if (!onGround && frames[curAnim].kind != 1 && frames[curAnim].kind != 2 && frames[curAnim].kind != 5)
				{
					setAnim(6, frames);
					noPhysics = true;
				}
				break;
			case 9:
			case 10:
				if (frames[curAnim].kind == 4)
					setAnim(1, frames);
				break;
			case 12:
				if (curAnim == 10)
					setAnim(0, frames);
				break;
			default:
					break;
			}
	}
}
