import javax.microedition.lcdui.Font;

/**
 * Holds only static state. updateState drives the screen through GameCanvas.lastAction.
 */
public final class GameState {
	static int progressIndex = 0;

	static boolean isInitialized = false;

    public static int rightOption = 0;

	static int animFrame = 0;

	static int ballSpeed = 0;

	static int maxIndex = 0;
	static int minValue = 0;
	static int brickCount = 0;

	public static int barColors2[];

	static boolean fullScreen = false;

	static int frameSkip = 0;

	static int hintCount = 0;

	public static Frame frameSlots[];
	public static boolean levelUp = false;

	static boolean active = false;

	static boolean cheatEnabled = false;

	public static int depth = 0;
	public static int selectedIndex = 0;

	public static int stageId = 0;

	static int counter = 0;

	static int elapsedTime = 0;

	static int bitMasks[] = { 1 << 1, 1 << 1, 1 << 3, 1 << 6, 1 << 9 };

	static boolean endingFlag = false;

	// mode: 0 = enter, 1 = update, 2 = paint, 3 = leave
	public static final void updateState( final int mode )
	{
		if ( mode == 0 )
		{
			rightOption = 0;
			animFrame = 0;
			cheatEnabled = true;
			fullScreen = false;
			active = true;

			if ( GameCanvas.sprites3 == null )
				GameCanvas.sprites3 = new Sprite[1];

			GameCanvas.sprites3[ 0 ] = new Sprite( GameCanvas.loadResource( 20, true ), 0 );
			GameCanvas.sprites3[ 0 ].setFrame( 1, true );
			endingFlag = true;
			GameCanvas.repeatIdx = 0;
			GameCanvas.lastAction = 5;
			GameCanvas.screenState = 2;

			GameCanvas.initMenu();

			GameCanvas.setBox( 6, 181 );
			GameCanvas.setPos( 0, 270 );
			GameCanvas.setTarget( 70, 270 );
			GameCanvas.enqueue( 7, 1 );
			GameCanvas.enqueue( 8, 1 );
			GameCanvas.enqueue( 0, 0 );
			GameCanvas.startQueue();

			if ( !isInitialized )
			{
				GameCanvas.writeByte( 804, GameCanvas.day );
				// Whole days since the epoch: ms to hours, cast to int, then divided by 24. For
				// example, 86,400,000 ms gives 24 hours, which is 1 day.
				GameCanvas.writeInt( 937, ( int ) (  System.currentTimeMillis() / 1000L / 60L / 60L ) / 24 );
				GameCanvas.saveRecord( true );
			}

			// Roles: [0] animated bar value, [1] its step, [4] bar scale, [9] pixel divisor, [10]
			// frame counter, [13]-[15] averages and fill, [16] animated total, [17] score total,
			// [18] sum of the five current bytes.
			GameCanvas.scrollOffsets = new int[ 41 ];
			GameCanvas.textKeys = new String[ 5 ];
			GameCanvas.scrollOffsets[ 0 ] = 0;
			GameCanvas.scrollOffsets[ 1 ] = 1;
			// The update loop starts in state 4 unless the isInitialized branch below switches it
			// to 10.
			GameCanvas.lastAction = 4;
			GameCanvas.fillAmount = 0;
			GameCanvas.scrollOffsets[ 10 ] = 0;
			GameCanvas.scrollOffsets[ 2 ] = 0;
			GameCanvas.scrollOffsets[ 3 ] = 0;
			GameCanvas.scrollOffsets[ 4 ] = 0;

			int i;

			for ( i = 0; i < 5; i++ )
			{
				if ( GameCanvas.scrollOffsets[ 4 ] < GameCanvas.scores[ i ] )
					GameCanvas.scrollOffsets[ 4 ] = GameCanvas.scores[ i ];

			}

			// scrollOffsets[9] is the pixel divisor for the bars and is always at least 12, so the
			// divisions below never hit zero. For example, a best score of 2400 gives 20, so the
			// tallest bar is 120 px. At or below 1500 the scale is pinned to 1500/12 = 125 px.
			if ( GameCanvas.scrollOffsets[ 4 ] > 1500 )
			{
				GameCanvas.scrollOffsets[ 9 ] = GameCanvas.scrollOffsets[ 4 ] / 120;
			}
			else
			{
				GameCanvas.scrollOffsets[ 4 ] = 1500;
				GameCanvas.scrollOffsets[ 9 ] = 12;
			}

			GameCanvas.textKeys[ 0 ] = GameCanvas.texts[ 72 ];
			GameCanvas.textKeys[ 1 ] = GameCanvas.texts[ 73 ];
			GameCanvas.textKeys[ 2 ] = GameCanvas.texts[ 74 ];
			GameCanvas.textKeys[ 3 ] = GameCanvas.texts[ 75 ];
			GameCanvas.textKeys[ 4 ] = GameCanvas.texts[ 76 ];

			if ( !isInitialized )
			{
				if ( GameCanvas.saveData[ 685 ] < 8 )
					GameCanvas.saveData[ 685 ]++;
				else
					System.arraycopy( GameCanvas.saveData, 643, GameCanvas.saveData, 637, 42 );

				// History slots are 6 bytes each at 631 + n*6, with n from 1 to 8 and the count at
				// 685. Slot 0 (631..635) holds the current five values, which are copied into slot
				// n here. Byte 5 is left 0 until the average is stored below.
				GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 0 ] = GameCanvas.saveData[ 631 ];
				GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 1 ] = GameCanvas.saveData[ 632 ];
				GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 2 ] = GameCanvas.saveData[ 633 ];
				GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 3 ] = GameCanvas.saveData[ 634 ];
				GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 4 ] = GameCanvas.saveData[ 635 ];
				GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 5 ] = 0;

				GameCanvas.saveRecord( true );
			}

			GameCanvas.scrollOffsets[ 17 ] = 0;
			GameCanvas.scrollOffsets[ 18 ] = 0;

			for ( i = 0; i < 5; i++ )
			{
				GameCanvas.scrollOffsets[ 18 ] += GameCanvas.saveData[ 631 + i ];
				GameCanvas.scrollOffsets[ 17 ] += GameCanvas.scores[ i ];
			}

			final int lastTotal = GameCanvas.readInt( 805 );
			final int total = GameCanvas.scrollOffsets[ 17 ];
			int reserved = 0;
			int prevAverage1 = 0;
			int prevAverage2 = 0;
			int prevAverage3 = 0;
			final int average = GameCanvas.scrollOffsets[ 18 ] / 5;
			
			// Byte 5 of the 1st, 2nd and 3rd earlier slots. Any of them stays 0 when the history
			// is too short.
			if (GameCanvas.saveData[ 685 ] > 1)
				prevAverage1 = GameCanvas.saveData[ 631 + ( ( GameCanvas.saveData[ 685 ] - 1 ) * 6 ) + 5 ];

			if (GameCanvas.saveData[ 685 ] > 2)
				prevAverage2 = GameCanvas.saveData[ 631 + ( ( GameCanvas.saveData[ 685 ] - 2 ) * 6 ) + 5 ];

			if (GameCanvas.saveData[ 685 ] > 3)
				prevAverage3 = GameCanvas.saveData[ 631 + ( ( GameCanvas.saveData[ 685 ] - 3 ) * 6 ) + 5 ];

			GameCanvas.resetMenuScroll();

			if ( total == lastTotal )
			{
				GameCanvas.addMenuItem( GameCanvas.texts[ 685 ] );
			}
			else if ( total > lastTotal )
			{
				GameCanvas.addMenuItem( GameCanvas.texts[ 686 ] );
			}
			else if ( average > prevAverage1 )
			{
				GameCanvas.addMenuItem( GameCanvas.texts[ 687 ] );
			}

			// The longest falling streak is tested first so only one trend text is added.
			if ( average < prevAverage1 && prevAverage1 < prevAverage2 && prevAverage2 < prevAverage3 )
			{
				GameCanvas.addMenuItem( GameCanvas.texts[ 688 ] );
			}
			else if ( average < prevAverage1 && prevAverage1 < prevAverage2 )
			{
				GameCanvas.addMenuItem( GameCanvas.texts[ 689 ] );
			}
			else if ( average < prevAverage1 )
			{
				GameCanvas.addMenuItem( GameCanvas.texts[ 690 ] );
			}

			ballSpeed = 6;
			maxIndex = 6;
			minValue = 0x7fffffff;
			brickCount = 0;

			// Strict comparisons keep the earliest index on ties. The start value 6 for the
			// indexes is never used for text, because reaching 216 or 221 requires a score that
			// replaced it.
			for ( i = 0; i < 5; i++ )
			{
				if ( GameCanvas.scores[ i ] < minValue )
				{
					ballSpeed = i;
					minValue = GameCanvas.scores[ i ];
				}

				if ( GameCanvas.scores[ i ] > brickCount )
				{
					maxIndex = i;
					brickCount = GameCanvas.scores[ i ];
				}
			}

			String paddleY = "";

			if (brickCount > 800)
			{
				paddleY = GameCanvas.texts[ 691 + maxIndex ];
			}

			// When only this text applies, the item starts with "|". When neither applies, an
			// empty item is added.
			if ( minValue < 600 )
			{
				paddleY = paddleY + "|" + GameCanvas.texts[ 696 + ballSpeed ];
			}

			GameCanvas.addMenuItem( paddleY );

			if ( !isInitialized )
			{
				GameCanvas.writeInt( 805, GameCanvas.scrollOffsets[ 17 ] );
					GameCanvas.scrollOffsets[ 16 ] = 0;

					// store the average per level in the history slot
					GameCanvas.saveData[ 631 + ( GameCanvas.saveData[ 685 ] * 6 ) + 5 ] = ( byte ) ( GameCanvas.scrollOffsets[ 18 ] / 5 );
					GameCanvas.scrollOffsets[ 10 ] = 0;

					GameCanvas.saveRecord( true );
			}

			// [13] is this entry's average and [14] is the previous one (0 with no history). The
			// fill in state 4 runs [15] from 0 up to [13] - [14].
			GameCanvas.scrollOffsets[ 14 ] = GameCanvas.scrollOffsets[ 13 ] = GameCanvas.saveData[ 631 + ( ( GameCanvas.saveData[ 685 ] ) * 6 ) + 5 ];

			if ( GameCanvas.saveData[ 685 ] > 1 )
				GameCanvas.scrollOffsets[ 14 ] = GameCanvas.saveData[ 631 + ( ( GameCanvas.saveData[ 685 ] - 1 ) * 6 ) + 5 ];
			else
				GameCanvas.scrollOffsets[ 14 ] = 0;

			frameSlots = new Frame[ 10 ];
			GameCanvas.scrollOffsets[ 39 ] = 0;

			for ( i = 0; i < frameSlots.length; i++ )
			{
				GameCanvas.sprites[ 4 ].setFrame( i, 0, true );
				frameSlots[ i ] = new Frame( i % 4, i );
			}

			GameCanvas.initMenu();
			GameCanvas.setTitle( "", "" );

			GameCanvas.setBox( 245, 300 );
			GameCanvas.setPos( 30, 480 );
			GameCanvas.setTarget( 30, 270 );
			GameCanvas.enqueue( 0, 0 );
			GameCanvas.startQueue();
			GameCanvas.setVisible( true );
			hintCount = 0;
			elapsedTime = 0;

			// A flagged entry skipped every save above and goes straight to the two-choice state.
			// Clearing the flag lets the next entry record again.
			if ( isInitialized )
			{
				GameCanvas.lastAction = 10;
				isInitialized = false;
				GameCanvas.drawHudAt( -5, -3 );
				GameCanvas.setMenuLeft( -5, -3, -5 );
			}
		}

		if ( mode == 1 )
		{
			// Painting reads comboCount, so it draws the state this frame's update started in,
			// even if lastAction changed meanwhile.
			GameCanvas.comboCount = GameCanvas.lastAction;

			switch ( GameCanvas.comboCount )
			{
				case 7:  // '\007'
					GameCanvas.setBox( 6, 181 );
					GameCanvas.nextMenuItem();
					GameCanvas.lastAction = 9;
				break;
				case 0:  // '\0'
					if ( GameCanvas.scrollOffsets[ 0 ] == 0 )
						GameCanvas.playSound( 8 );

					// [0] grows by 1, 2, 3, ..., so after n frames it is n(n+1)/2. [16] rises
					// toward [17] in proportion to that step. [4] is at least 1500, so the
					// division is never by zero.
					GameCanvas.scrollOffsets[ 0 ] += GameCanvas.scrollOffsets[ 1 ];
					GameCanvas.scrollOffsets[ 1 ]++;
					GameCanvas.scrollOffsets[ 16 ] += GameCanvas.scrollOffsets[ 17 ] * GameCanvas.scrollOffsets[ 1 ] / GameCanvas.scrollOffsets[ 4 ];

					// Keep animating until either counter reaches its end. A key press while
					// blinkTimer is 0 skips straight to the final values.
					if ( GameCanvas.scrollOffsets[ 16 ] < GameCanvas.scrollOffsets[ 17 ] && GameCanvas.scrollOffsets[ 0 ] < GameCanvas.scrollOffsets[ 4 ] && ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) == 0 || GameCanvas.blinkTimer != 0 ) )
						break;

					GameCanvas.scrollOffsets[ 16 ] = GameCanvas.scrollOffsets[ 17 ];
					GameCanvas.scrollOffsets[ 0 ] = GameCanvas.scrollOffsets[ 4 ];
					GameCanvas.lastAction = 1;
					GameCanvas.playSound( 6 );
					// Clearing all key state stops the same press from also acting in the next
					// state.
					GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
				break;
				case 1:  // '\001'
					if ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) != 0 && GameCanvas.blinkTimer == 0 )
					{
						GameCanvas.repeatIdx = 0;

						if ( GameCanvas.nextPick() )
							GameCanvas.lastAction = 2;
						else
							GameCanvas.lastAction = 7;

						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
					}
				break;
				case 2:  // '\002'
					if ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) != 0 && GameCanvas.blinkTimer == 0 )
					{
						GameCanvas.lastAction = 7;
						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
					}
				break;
				case 3:  // '\003'
					if ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) != 0 && GameCanvas.blinkTimer == 0 )
					{
						GameCanvas.lastAction = 7;
						GameCanvas.fillAmount = GameCanvas.scrollOffsets[ 10 ] = 0;
						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
						break;
					}

					GameCanvas.scrollOffsets[ 10 ]++;
				break;
				case 4:  // '\004'
					// Input is only taken once the fill has finished.
					if ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) != 0 && GameCanvas.blinkTimer == 0 && GameCanvas.scrollOffsets[ 14 ] + GameCanvas.scrollOffsets[ 15 ] == GameCanvas.scrollOffsets[ 13 ] )
					{
						if ( canAdvanceLevel() || GameCanvas.locked )
							GameCanvas.lastAction = 5;
						else
							GameCanvas.lastAction = 0;

						GameCanvas.setTitle( "", GameCanvas.texts[ GameCanvas.randomItem( GameCanvas.scrollOffsets[ 14 ], GameCanvas.scrollOffsets[ 13 ] ) ] );
						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
					}
					else if ( GameCanvas.scrollOffsets[ 14 ] + GameCanvas.scrollOffsets[ 15 ] == GameCanvas.scrollOffsets[ 13 ] && GameCanvas.scrollOffsets[ 10 ] == 50 )
					{
						GameCanvas.scrollOffsets[ 15 ] = GameCanvas.scrollOffsets[ 13 ] - GameCanvas.scrollOffsets[ 14 ];
						GameCanvas.scrollOffsets[ 10 ] = -1;
					}
					else if ( GameCanvas.scrollOffsets[ 14 ] + GameCanvas.scrollOffsets[ 15 ] != GameCanvas.scrollOffsets[ 13 ] )
					{
						// Linear fill over 3000 units. For example, a gap of 20 with fillAmount
						// 1500 gives 10. [15] is computed before the increment, so it reaches the
						// full gap one frame after fillAmount is clamped.
						GameCanvas.scrollOffsets[ 15 ] = ( GameCanvas.scrollOffsets[ 13 ] - GameCanvas.scrollOffsets[ 14 ] ) * GameCanvas.fillAmount / 3000;
						GameCanvas.fillAmount += GameCanvas.frameTimeNs;

						if ( GameCanvas.fillAmount > 3000 )
							GameCanvas.fillAmount = 3000;

						if ( GameCanvas.scrollOffsets[ 14 ] + GameCanvas.scrollOffsets[ 15 ] == GameCanvas.scrollOffsets[ 13 ] )
							GameCanvas.scrollOffsets[ 10 ] = 0;
					}

					GameCanvas.scrollOffsets[ 10 ]++;
				break;
				case 5:  // '\005'
					// hintCount counts presses in state 5. From 1 the details are drawn, from 2
					// the menu is drawn and input updated, and the 3rd press returns to state 0.
					if ( hintCount >= 2 )
						GameCanvas.updateInput();

					if ( GameCanvas.locked && ( ( GameCanvas.keysDown & 0x8010 ) != 0 || ( GameCanvas.keysDown & 0x10040 ) != 0 ) )
					{
						// rightOption only moves while frameSkip stays within 0..19.
						if ( ( GameCanvas.keysDown & 0x8010 ) != 0 )
						{
							if ( frameSkip > 0 )
								rightOption--;
						}
						else if ( ( GameCanvas.keysDown & 0x10040 ) != 0 )
						if ( frameSkip < 19 )
								rightOption++;

						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
					}
					else if ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) != 0 && GameCanvas.blinkTimer == 0 )
					{
						hintCount++;

						if ( hintCount == 3 )
						{
							GameCanvas.lastAction = 0;
							GameCanvas.playSound( 8 );
						}

						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
					}
				break;
				case 8:  // '\b'
					if ( GameCanvas.saveData[ 732 ] == 0 )
					{
						if ( GameCanvas.handleCommand() )
						{
							GameCanvas.repeatIdx = 0;
							GameCanvas.initMenu();
							GameCanvas.setBox( 245, 300 );
							GameCanvas.setPos( 30, 480 );
							GameCanvas.setTarget( 30, 270 );
							GameCanvas.enqueue( 0, 1 );
							GameCanvas.enqueue( 3, 1 );
							GameCanvas.enqueue( 0, 0 );
							GameCanvas.startQueue();
							GameCanvas.setVisible( true );
							GameCanvas.lastAction = 10;
							GameCanvas.drawHudAt( -5, -3 );
							GameCanvas.setMenuLeft( -5, -3, -5 );

							endingFlag = false;
							GameCanvas.initMenu();
							GameCanvas.setTitle( "", "" );
							GameCanvas.setBox( 245, 300 );
							GameCanvas.setPos( 30, 480 );
							GameCanvas.setTarget( 30, 270 );
							GameCanvas.enqueue( 0, 0 );
							GameCanvas.startQueue();
							GameCanvas.setVisible( true );
						}
					}
					else if ( GameCanvas.saveData[ 732 ] == 1 )
					{
						GameCanvas.lastAction = 10;
						GameCanvas.initMenu();
						GameCanvas.setTitle( "", "" );
						GameCanvas.setBox( 245, 300 );
						GameCanvas.setPos( 30, 480 );
						GameCanvas.setTarget( 30, 270 );
						GameCanvas.enqueue( 0, 0 );
						GameCanvas.startQueue();
						GameCanvas.setVisible( true );
					}
				break;
				case 9:  // '\t'
					GameCanvas.updateInput();

					if ( ( GameCanvas.keysDown | GameCanvas.keysRepeat ) != 0 && GameCanvas.blinkTimer == 0 )
					{
						if ( GameCanvas.nextMenuItem() )
						{
							if ( GameCanvas.saveData[ 732 ] == 0 )
								GameCanvas.lastAction = 8;
							else if ( GameCanvas.saveData[ 732 ] == 1 )
							{
								GameCanvas.lastAction = 10;
								GameCanvas.initMenu();
								GameCanvas.setTitle( "", "" );
								GameCanvas.setBox( 245, 300 );
								GameCanvas.setPos( 30, 480 );
								GameCanvas.setTarget( 30, 270 );
								GameCanvas.enqueue( 0, 0 );
								GameCanvas.startQueue();
								GameCanvas.setVisible( true );
							}
						}

						GameCanvas.keysRepeat = GameCanvas.keysDown = GameCanvas.keysHeld = GameCanvas.lastKey = GameCanvas.keysReleasedFrame = GameCanvas.keysPressedFrame = 0;
					}
				break;
				case 10:  // '\n'
					GameCanvas.updateInput();
					GameCanvas.drawHudAt( -5, -3 );
					GameCanvas.setMenuLeft( -5, -3, -5 );

					if ( ( GameCanvas.keysDown & 0x4004 ) != 0 && selectedIndex == 1 )
					{
						selectedIndex = 0;
						GameCanvas.playSound( 1 );
					}

					if ( ( GameCanvas.keysDown & 0x20100 ) != 0 && selectedIndex == 0 )
					{
						selectedIndex = 1;
						GameCanvas.playSound( 1 );
					}

					if ( ( GameCanvas.keysDown & 0x40020 ) != 0 || ( GameCanvas.checkButtons() && GameCanvas.pulseMode == 262144 ) )
					{
						if ( selectedIndex == 0 )
						{
							GameCanvas.pushCommand( 8, false );
							GameCanvas.pushCommand( 14, false );
						}
						else
							GameCanvas.pushCommand( 6, true );

						GameCanvas.hasCommands();
						GameCanvas.playSound( 3 );
					}
				break;
			}
		}

		if ( mode == 2 )
		{
			String s1 = GameCanvas.comboCount < 4 ? ( GameCanvas.texts[ 92 ] ) : ( GameCanvas.texts[ 94 ] );

			if ( GameCanvas.comboCount == 5 )
			{
				s1 = GameCanvas.texts[ 508 ];

				// Before the first press the text blinks, shown 10 ticks and hidden 10.
				if ( hintCount == 0 && GameCanvas.animTick % 20 < 10 )
					s1 = "";
			}

			GameCanvas.drawMessage( GameCanvas.graphics, s1 );

			if ( GameCanvas.comboCount == 5 && cheatEnabled )
			{
				cheatEnabled = false;
			}

			// Groups of five. For example, [14] = 9 gives 1 and [14] = 0 gives -1, while [13] = 24
			// gives 4 before rightOption is added.
			progressIndex = ( GameCanvas.scrollOffsets[ 14 ] + 1 ) / 5 - 1;
			frameSkip = ( GameCanvas.scrollOffsets[ 13 ] + 1 ) / 5 - 1 + rightOption;

			// Out-of-range values fall back to 0, not to the nearest bound.
			if ( frameSkip < 0 || frameSkip > 19 )
				frameSkip = 0;

			// && binds tighter than ||, so locked alone is enough to set levelUp.
			levelUp = progressIndex < frameSkip && frameSkip > -1 || GameCanvas.locked;

			if ( GameCanvas.comboCount == 5 && levelUp )
			{
				drawScoreBars( true, true );

				if ( hintCount > 0 )
				{
					GameCanvas.sprites[ 1 ].drawFrame( GameCanvas.graphics, frameSkip, 120, 165, 0, 0, 0 );
					GameCanvas.sprites[ 2 ].drawAnimFrame( GameCanvas.graphics, 3, animFrame, 50, 157, 0, 0, 0 );
					GameCanvas.sprites[ 2 ].drawAnimFrame( GameCanvas.graphics, 3, animFrame, 190, 157, 0, 0, 0 );
					animFrame++;

					// animFrame cycles through 0..4.
					if ( animFrame > 4 )
						animFrame = 0;

					GameCanvas.setTextColor( 6 );
					GameCanvas.drawWrappedAt( GameCanvas.sprites2[ 0 ], GameCanvas.graphics, GameCanvas.texts[ 487 + frameSkip ], 120, 204, 139, 5 * ( Font.getFont( 64, 0, 8 ).getBaselinePosition() + GameCanvas.sprites2[ 0 ].height ), 0, true, 1 );
					updateParticles();
				}

				if ( hintCount >= 2 )
				{
					GameCanvas.setVisible( true );
					GameCanvas.drawMenu( GameCanvas.graphics, GameCanvas.category, 70 );
				}

				GameCanvas.setTextColor( 6 );
				GameCanvas.drawBlink( GameCanvas.sprites2[ 0 ], 120, 319, 33 );
			}

			
			if ( GameCanvas.comboCount <= 1 )
			{
				GameCanvas.drawBarChart( 21, 265, 149, 1500 / GameCanvas.scrollOffsets[ 9 ], false, true, 0, 5, 10, 41, false, -1, 1, "", "" );

				for ( int i = 0; i < 5; i++ )
				{
					// Each bar follows the animated value [0] but stops at its own score, so the
					// bars rise together.
					GameCanvas.scrollOffsets[ 5 ] = GameCanvas.scrollOffsets[ 0 ] > GameCanvas.scores[ i ] ? GameCanvas.scores[ i ] : GameCanvas.scrollOffsets[ 0 ];
					// barColors2 holds one pair per bar: the even entry fills the bar and the odd
					// one fills its label, so it needs at least 10 entries.
					GameCanvas.graphics.setColor( barColors2[ i << 1 ] );
					GameCanvas.scrollOffsets[ 8 ] = GameCanvas.scrollOffsets[ 5 ] / GameCanvas.scrollOffsets[ 9 ];
					// Bars are 41 px wide on a 43 px pitch. Bar 4 starts at x 195 and ends at 236,
					// inside the 240 px clip.
					GameCanvas.scrollOffsets[ 6 ] = 23 + 43 * i;
					// Bars grow upward from y 266.
					GameCanvas.scrollOffsets[ 7 ] = 266 - GameCanvas.scrollOffsets[ 8 ];
					GameCanvas.graphics.fillRect( GameCanvas.scrollOffsets[ 6 ], GameCanvas.scrollOffsets[ 7 ], 41, GameCanvas.scrollOffsets[ 8 ] );
					GameCanvas.graphics.setColor( 0 );
					GameCanvas.graphics.drawRect( GameCanvas.scrollOffsets[ 6 ], GameCanvas.scrollOffsets[ 7 ], 41, GameCanvas.scrollOffsets[ 8 ] );
					GameCanvas.graphics.setColor( barColors2[ ( i << 1 ) + 1 ] );
					GameCanvas.graphics.fillRect( GameCanvas.scrollOffsets[ 6 ], GameCanvas.scrollOffsets[ 7 ] - Font.getFont( 64, 0, 8 ).getBaselinePosition() - 2 - 1, 41, Font.getFont( 64, 0, 8 ).getBaselinePosition() + 2 );
					GameCanvas.graphics.setColor( 0 );
					GameCanvas.graphics.drawRect( GameCanvas.scrollOffsets[ 6 ], GameCanvas.scrollOffsets[ 7 ] - Font.getFont( 64, 0, 8 ).getBaselinePosition() - 2 - 1, 41, Font.getFont( 64, 0, 8 ).getBaselinePosition() + 2 );
					GameCanvas.setTextColor( 6 );
					GameCanvas.drawIntText( GameCanvas.sprites2[ 0 ], GameCanvas.graphics, GameCanvas.scrollOffsets[ 5 ], GameCanvas.scrollOffsets[ 6 ] + 20, GameCanvas.scrollOffsets[ 7 ] - Font.getFont( 64, 0, 8 ).getBaselinePosition() - 2 - 1 + ( ( Font.getFont( 64, 0, 8 ).getBaselinePosition() + 2 ) >> 1 ), 3 );
					GameCanvas.sprites[ 3 ].drawFrame( GameCanvas.graphics, 9 + i, GameCanvas.scrollOffsets[ 6 ] + 20 - 19, 269, 0, 0, 0 );
				}

				GameCanvas.drawBlink( GameCanvas.sprites2[ 0 ], 120, 319, 33 );
				GameCanvas.setTextColor( 6 );
				GameCanvas.drawText( GameCanvas.sprites2[ 3 ], GameCanvas.graphics, GameCanvas.texts[ 37 ], 120, 38, 17 );
				GameCanvas.setTextColor( 8 );
				GameCanvas.drawIntText( GameCanvas.sprites2[ 3 ], GameCanvas.graphics, GameCanvas.scrollOffsets[ 16 ], 120, 61, 17 );
			}
			else if ( GameCanvas.comboCount >= 3 && GameCanvas.comboCount <= 4 || GameCanvas.comboCount == 5 && frameSkip < 0 )
			{
				Font.getFont( 64, 0, 8 ).getBaselinePosition();
				Font.getFont( 64, 0, 8 ).getBaselinePosition();
				GameCanvas.setTextColor( 6 );
				GameCanvas.graphics.setClip( 0, 0, 240, 320 );
				drawScoreBars( GameCanvas.comboCount >= 3 && GameCanvas.comboCount < 5, GameCanvas.comboCount == 4 );

				if ( GameCanvas.comboCount != 10 && GameCanvas.scrollOffsets[ 14 ] + GameCanvas.scrollOffsets[ 15 ] == GameCanvas.scrollOffsets[ 13 ] )
				{
					GameCanvas.setTextColor( 6 );
					GameCanvas.drawBlink( GameCanvas.sprites2[ 0 ], 120, 320 - Font.getFont( 64, 0, 8 ).getBaselinePosition() + 2, 33 );

				}
			}
			else if ( GameCanvas.comboCount == 2 )
			{
				GameCanvas.drawMessage( GameCanvas.graphics, "" );
				GameCanvas.drawPickerText();
				GameCanvas.updateInput();
				GameCanvas.drawMenu( GameCanvas.graphics, GameCanvas.category, 70 );
				GameCanvas.setTextColor( 9 );
				GameCanvas.drawBlink( GameCanvas.sprites2[ 0 ], 120, 320 - Font.getFont( 64, 0, 8 ).getBaselinePosition() * 3 + 13, 17 );
			}
			if ( GameCanvas.comboCount == 9 )
			{
				GameCanvas.setVisible( true );
				GameCanvas.drawMenu( GameCanvas.graphics, GameCanvas.category, 10 );
				GameCanvas.setTextColor( 6 );
				GameCanvas.drawBlink( GameCanvas.sprites2[ 0 ], 120, 320 - Font.getFont( 64, 0, 8 ).getBaselinePosition() + 2, 33 );

			}
			else if ( GameCanvas.comboCount == 8 )
			{
				GameCanvas.drawMessage( GameCanvas.graphics, GameCanvas.texts[ 39 ] );
				GameCanvas.drawScreen( false );
			}

			else if ( GameCanvas.comboCount == 10 )
			{
				// Keeps the selection within the two buttons.
				if ( selectedIndex > 1 || selectedIndex < 0 )
					selectedIndex = 0;

				GameCanvas.editing = true;

				if ( selectedIndex == 0 )
					GameCanvas.setTitle( "", GameCanvas.texts[ 751 ] );
				else
					GameCanvas.setTitle( "", GameCanvas.texts[ 752 ] );

				GameCanvas.editing = false;
				GameCanvas.drawMenu( GameCanvas.graphics, GameCanvas.category, 75 );
				int i = 80;
				GameCanvas.setTextColor( 6 );

				for ( int k = 0; k < 2; k++ )
				{
					if( selectedIndex == k )
						GameCanvas.drawButtonB( 120, i, 0, true );
					else
						GameCanvas.drawButtonB( 120, i, 5, false );

					// Text is centred vertically in a 20 px button, with rows 30 px apart starting
					// at y 80.
					GameCanvas.drawText( GameCanvas.sprites2[ 0 ], GameCanvas.graphics, GameCanvas.texts[ 509 + k ], 120, i + ( ( 20 - Font.getFont( 64, 0, 8 ).getBaselinePosition() ) >> 1 ), 17 );
					i += 30;
				}

				GameCanvas.resetTextColor();
			}
		}

		if ( mode == 3 )
		{
			// -1 marks mode, category, difficulty and level as unset after leaving.
			active = false;
			GameCanvas.mode = -1;
			GameCanvas.category = -1;
			GameCanvas.difficulty = -1;
			GameCanvas.level = -1;

			GameCanvas.setVisible( false );
		}
	}

}
