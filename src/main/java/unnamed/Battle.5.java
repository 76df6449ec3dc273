package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;
import java.util.Calendar;

public final class Battle {

    IndexStack[] layers = new IndexStack[7];
    RenderQueue pool = new RenderQueue(700);

    final byte initialLevel, screenIdWaveEnd, screenIdGameOver, screenIdShop, screenIdPause, screenIdOptions, screenIdHelp, screenIdTitle, screenIdScores, screenIdMissions, screenIdLoading;

    boolean hasLoaded = false;
    public int stage;
    int clock, marginRight, bonusA, bonusB, coinsEarned, baseHealth, currentMp, maxMp, anchorX, dispatchedWeight;

    Label iconNext, mpIcon, backgroundImage, resumeBox, healthIcon, iconStop, goldIcon, footerBox, headerBox, backIcon, magicIcon, extraIcon;
    Sprite player;
    boolean hasShield;
    boolean magicTutorialActive;
    RectF roundRect;
    byte tutorialStep;
    Sprite[] bossParts;
    Paint roundPaint;
    Paint fadePaint;
    AnimCursor background, armSprite;
    int boxWidth, boxHeight, bonusTier;
    short bannerY, armTimer, dropChance, cooldownLimit, count, energinLabelX, mpLabelX, helpX, helpY, knobY, bannerWidth, mpLabelY, nameLabelY, coinsLabelX, energinLabelY;
    short menuBoxX, menuBoxWidth, menuBoxHeight, menuArcWidth, menuArcHeight;
    int buttonAreaHeight;
    int buttonAreaY;
    int[][] waveGrid;
    int waveIndex;

    Particle[] fallingItems, activeEffects, bottomEffects;

    public Label coinIcon, energinIcon;
    boolean hidden, breached;

    Panel backBadge;

    GameContext game;


    final void drawFrame(Painter p) {

        // Until loading finishes, only the background image is drawn. The game state is not
        // checked.
        if(!hasLoaded){
            p.drawImage(backgroundImage,10, 5, 20);
        }else{

        // State 102 draws the wave-failed summary with revive and skip offers. State 101 draws the
        // wave results. Otherwise an active tutorial step takes priority over the pause menu.
        if(game.gameState == 102) {

            p.setColor(0);

                int boxTop = (int) (103.0f*game.scaleY);
                int boxBottom = (int) (80.0f*game.scaleY);
                int footerHeight= (int) (40.0f*game.scaleY);
                int baseY=game.screenHeight2;

                p.drawImage(game.transitionImage,0,0,20);
                p.drawImage(game.transitionImage,0,0,20);

                // bannerY acts as an alpha value from 0 to 255. It fades in the gold icon and
                // scales up the counters below.
                fadePaint.setAlpha(bannerY);
                p.getCanvas().drawBitmap(goldIcon.getBitmap(),game.screenWidth2/2- goldIcon.getWidth()/2,(game.screenHeight2/4)-goldIcon.getHeight(), fadePaint);

               int labelY=(int)(-30.0f*game.scaleY);
                if(!game.missionsView.pending && !game.missionsView.isShown()) {

                     // The clip grows out from the vertical centre as bannerY goes from 0 to 255.
                     // At bannerY 0 the height is 0; at 255 it covers the whole baseY span.
                     p.setClip(0,baseY/2-baseY/2*bannerY/255,game.screenWidth2,baseY*bannerY/255);

                    GameContext.fillGradient(p, 0,boxTop, game.screenWidth2, boxBottom, 404060, 0);

                    for (int i = 0; i < 5; i++) {
                        p.setColorRgb(10, 10, ((0 + i) * 30) + 80);
                        p.drawLine( 0, boxTop-i, game.screenWidth2, boxTop-i);
                    }

                    GameContext.fillGradient(p, 0,boxTop+boxBottom,game.screenWidth2, footerHeight, 0, 202030);

                    for (int i = 0; i < 5; i++) {
                        p.setColorRgb(10, 10, ((0 + i) * 30) + 80);
                        p.drawLine( 0, boxTop+boxBottom+footerHeight-i, game.screenWidth2, boxTop+boxBottom+footerHeight-i);
                    }

                game.drawTextBlock(p,game.fontSmall);
                int columnGap =(int) (game.screenWidth2/2-120*game.scaleX);
                int columnMid =(int) (game.screenWidth2/2+60*game.scaleX);

                p.drawImage(healthIcon,columnGap, baseY/2+labelY,36);
                // Multiplying by bannerY before dividing by 255 makes the number count up with the
                // fade. For example, 300 coins at bannerY 128 shows 150. Dividing first would
                // truncate to 0 for any value below 255.
                game.drawString(p,String.valueOf(coinsEarned*bannerY/255),columnMid, baseY/2+labelY,36);

                labelY = (int) (20*game.scaleY) + labelY;
                p.drawImage(healthIcon,columnGap, baseY/2+labelY,36);
                p.drawImage(magicIcon,columnGap+healthIcon.getWidth(), baseY/2+labelY,36);

                p.drawImage(coinIcon,columnMid, (int) (7*game.scaleY) + baseY/2+labelY,40);
                game.drawString(p,String.valueOf(dispatchedWeight*bannerY/255),columnMid, baseY/2+labelY,36);

                labelY+=38*game.scaleY;
                p.drawImage(mpIcon,columnGap, baseY/2+labelY,36);
                p.drawImage(healthIcon,columnGap+mpIcon.getWidth(), baseY/2+labelY,36);
                game.drawString(p,String.valueOf(game.levelKills*bannerY/255),columnMid, baseY/2+labelY,36);

                game.drawTextBlock(p, game.fontRegular);

                    labelY+=20*game.scaleY;

               if( stage>50 && game.platform2.free && game.likedFacebook){

                   game.drawString(p,"HINT: Want to remove Ads? ", game.screenWidth2 / 2, baseY/2+labelY, 33);
                   game.drawString(p, "Making any real money purchase removes ads.", game.screenWidth2 / 2, labelY+baseY/2+game.lineHeight(), 33);
               }else{

                    if( currentMp>maxMp/3){
                    game.drawString(p,"HINT: When things get tricky use Magic often.", game.screenWidth2 / 2, baseY/2+labelY, 33);
                }else if( game.platform2.energin<10){

                     game.drawString(p,"HINT: Magic Refill costs 10 Energin.", game.screenWidth2 / 2, baseY/2+labelY, 33);
                    game.drawString(p, "You can purchase or earn Free Energin at the Shop.", game.screenWidth2 / 2, labelY+baseY/2+game.lineHeight(), 33);
                }else{
                    game.drawString(p,"HINT: When your MP is low use the Magic Refill Button.", game.screenWidth2 / 2, baseY/2+labelY, 33);
                }
                    }

                    p.setClip(0, 0, game.screenWidth2, baseY);

                    p.drawImage(game.backButtonImage,game.screenWidth2+marginRight,baseY+marginRight,40);

                }

                    game.drawTextBlock(p,game.fontRegular);

                    int top=game.buttons[1].y + game.buttons[1].height / 2 + marginRight * 4;
                    final int labelX = game.buttons[1].x;
                    game.beginPulse(p,game.screenWidth2/2,top);
                    p.drawImage(game.panelImage, game.buttons[1].x, top - game.panelImage.getHeight() / 2+marginRight, 20);
                    p.drawImage(game.menuFooterImage, labelX, game.buttons[1].y + marginRight * 4, 17);
                    int labelMid=labelX+game.menuFooterImage.getWidth();
                    game.drawString(p,"x " + game.reviveCount + " Revives Left", labelMid - game.scaledWidth(5), top + game.scaledHeight(4), 17);
                    int buttonTextX=labelMid+game.scaledWidth(12);
                    if(game.reviveCount>0){
                        game.drawString(p,"USE A REVIVE", buttonTextX, top, 33);
                    }else{
                        game.drawString(p,"BUY "+5+" REVIVES: $0.99", game.buttons[1].x+ game.buttons[1].width-game.scaledWidth(9), top, 40);
                    }

                    GameContext.endPulse(p);
                    int policy=(int)(1.0f*game.scaleY);
                    // This uses fadePaint, which still carries the bannerY alpha set above, so the
                    // resume box fades in together with the banner.
                    p.getCanvas().drawBitmap(resumeBox.getBitmap(), game.screenWidth2 / 2 - resumeBox.getWidth() / 2, policy + (boxTop + boxBottom + footerHeight), fadePaint);
                   int top2=game.buttons[2].x + game.buttons[2].width / 2;
                   int top3=game.buttons[2].y + game.buttons[2].height / 2-game.lineHeight();
                   p.drawImage(game.panelImage, game.buttons[2].x, game.buttons[2].y, 20);
                   game.drawString(p,"Skip Wave " + stage + " and Get", top2, top3, 17);
                   // The skip-wave reward is 4000 scaled by gemSale, truncated to an int. At
                   // gemSale 2 it shows 8000.
                   game.drawString(p,new StringBuilder(String.valueOf((int) (4000f * game.platform2.gemSale))).toString(), top2, top3+game.lineHeight(), 20);

                   p.drawImage(game.coinIcon,top2, top3+game.lineHeight()/2, 24);

                   // With gemSale above 1, the unscaled 4000 is drawn struck through beside the
                   // boosted amount.
                   if (game.platform2.gemSale > 1)// during a sale show value
                        {

                       int strikeRight = top2 - game.coinIcon.getWidth();
                       int strikeY = top3+game.lineHeight()/2 + game.coinIcon.getHeight() / 2;

                       int labelfontVan=top3+game.lineHeight();
                       game.drawString(p,"Sale - 100% More Coins ",top2+game.scaledWidth(5), game.buttons[2].y+game.scaledHeight(5), 33);
                       game.drawString(p,"4000", strikeRight, labelfontVan, 24);
                       p.setColor(16711680);
                       // strike through "4000"
                       p.drawLine(strikeRight - game.scaledWidth(2), strikeY - 1, strikeRight - game.textWidth("4000") - game.scaledWidth(5), strikeY - 1);
                       p.drawLine(strikeRight - game.scaledWidth(2), strikeY, strikeRight - game.textWidth("4000") - game.scaledWidth(5), strikeY);
                       p.drawLine(strikeRight - game.scaledWidth(2), strikeY + 1, strikeRight - game.textWidth("4000") - game.scaledWidth(5), strikeY + 1);

                   }

                // The shop overlay is drawn last so it sits on top of the summary screen.
                if (game.shopMenu.state != 0) {
                      game.shopMenu.draw(p);
                }

        }

        else if(game.gameState == 101) {

                int h1=0,h2=0;

                // state sets the border thickness in lines. It is 5 once an ad has been shown and
                // 3 otherwise. In the no-ad case, h2 also lifts the layout up by 15 scaled pixels.
                int state=5;
                if(!game.platform2.adShown){

                    h1=3;h2=15;
                    state=3;
                }

                final int baseY=game.screenHeight2;

                int boxTop = (int) ((105-h2)*game.scaleY);
                int boxBottom = (int) (125*game.scaleY);
                int footerHeight=(int) (40*game.scaleY);
                int boxX=(int) (100*game.scaleX);
                int boxWidth=game.screenWidth2-(boxX*2);
                int Y=(int) (22*game.scaleY);
                int footerH= (int) (62*game.scaleY);

                p.setColor(0);
                p.drawImage(game.transitionImage,0,0,20);

                if(!game.missionsView.pending && !game.missionsView.isShown()) {

                GameContext.fillGradient(p,boxX, Y, boxWidth, footerH, 13711673, 16377344);

                for (int i = 0; i < state; i++) {
                    // The red channel drops by 11 per line. With at most 5 lines it stays between
                    // 211 and 255.
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + i, Y, boxX + i, Y + footerH);
                }
                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + boxWidth - i, Y, boxX + boxWidth - i, Y + footerH);
                }
                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, Y + i, boxX + boxWidth, Y + i);
                }
                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, Y + footerH - i, boxX + boxWidth, Y + footerH - i);
                }

                GameContext.fillGradient(p,boxX, boxTop, boxWidth, boxBottom, 16377344, 14918944);
                GameContext.fillGradient(p,boxX, boxTop+boxBottom, boxWidth,footerHeight, 14918944, 14122801);

                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + i, boxTop, boxX + i, boxTop + boxBottom + footerHeight);
                }
                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + boxWidth - i, boxTop, boxX + boxWidth - i, boxTop + boxBottom + footerHeight);
                }
                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, boxTop + i, boxX + boxWidth, boxTop + i);
                }
                for (int i = 0; i < state; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, boxTop + boxBottom + footerHeight - i, boxX + boxWidth, boxTop + boxBottom + footerHeight - i);
                }

                p.drawImage(backIcon, game.screenWidth2/2, game.screenHeight2/4,33);

                game.drawTextBlock(p,game.fontSmall);
                int labelY=(int) ((-8-h2)*game.scaleY);
                int columnGap =(int) (game.screenWidth2/2-120*game.scaleX);
                int columnMid =(int) (game.screenWidth2/2+25*game.scaleX);
                int columnAlt =(int) (game.screenWidth2/2+100*game.scaleX);
                int columnMagic =(int) (game.screenWidth2/2+45*game.scaleX);
                int labelV=(int) (-17*game.scaleY);

                 for (int i = 0; i < state; i++) {

                       p.setColorRgb(200-(i*20), 170-(i*20), 20);

                       p.drawLine(columnGap,baseY/2+labelY+labelV+i,(int)(columnAlt+30*game.scaleX),baseY/2+labelY+labelV+i);
                }

                 labelY=(int) (-h2*game.scaleY);
                p.drawImage(energinIcon, (int)(columnMagic+7*game.scaleX),baseY/2+labelY+labelV, 33);//ENERGIN

                p.drawImage(healthIcon, columnGap, baseY/2+labelY,36);

                labelY=(int) ((2-h2)*game.scaleY);
                p.drawImage(coinIcon, (int)(columnAlt+7*game.scaleX),baseY/2+labelY+labelV, 33);
                labelY+=2*game.scaleY;
                 game.drawString(p,String.valueOf(coinsEarned), columnMid, baseY/2+labelY, 40);
                 game.drawString(p,String.valueOf(bonusB), columnMagic, baseY/2+labelY, 36);//ENERGIN

                // During a promo the raw bonus is shown as the multiplier and half the value. For
                // example, at 2x with 600 it shows "2x 300". The text is shifted left by the width
                // of the prefix so the number keeps its position.
                if(game.doubleCoinsPromo<=1)game.drawString(p,String.valueOf(bonusA), columnAlt, baseY/2+labelY, 36);//COINS
                else  game.drawString(p,game.doubleCoinsPromo+"x "+(bonusA/2),columnAlt-game.textWidth(game.doubleCoinsPromo+"x "), baseY/2+labelY, 36);//COINS
                // Each extra row is drawn only when bonusTier reaches its level: above 0 for the
                // health row, above 1 for the totals and kills.
                if(bonusTier>0){

                    labelY+=30*game.scaleY;

                    p.drawImage(extraIcon, columnGap, baseY/2+labelY,36);
                    labelY+=2*game.scaleY;
                    // This shows the health percentage. It divides by anchorX, so anchorX must be
                    // non-zero whenever bonusTier is above 0.
                    game.drawString(p,(baseHealth*100/anchorX)+"%", columnMid, baseY/2+labelY, 40);
                    game.drawString(p,String.valueOf(buttonAreaHeight), columnMagic, baseY/2+labelY, 36);//ENERGIN

                    if(game.doubleCoinsPromo<=1) game.drawString(p,String.valueOf(buttonAreaY), columnAlt, baseY/2+labelY, 36);//COINS
                    else  game.drawString(p,game.doubleCoinsPromo+"x "+(buttonAreaY/2),columnAlt-game.textWidth(game.doubleCoinsPromo+"x "), baseY/2+labelY, 36);//COINS

                }

                if(bonusTier>1){

                    labelY+=5*game.scaleY;

                    p.setColor(11119017);

                    for (int i = 0; i < state; i++) {

                       p.setColorRgb(200-(i*20), 170-(i*20), 20);

                       p.drawLine(columnGap,baseY/2+labelY+i,(int)(columnAlt+30*game.scaleX),baseY/2+labelY+i);
                }

                    labelY+=25*game.scaleY;
                    p.drawImage(mpIcon, columnGap, baseY/2+labelY,36);
                    p.drawImage(magicIcon,columnGap+mpIcon.getWidth(), baseY/2+labelY,36);

                     // The totals are the base bonus plus the tier bonus, shown separately for
                     // Energin and coins.
                     game.drawString(p,String.valueOf(bonusB+buttonAreaHeight), columnMagic, baseY/2+labelY+h1, 36);//ENERGIN
                     game.drawString(p,String.valueOf(bonusA+buttonAreaY), columnAlt, baseY/2+labelY+h1, 36);//COINS

                    labelY+=30*game.scaleY;

                    if(game.platform2.adShown){

                        for (int i = 0; i < state; i++) {

                        p.setColorRgb(0xDC,150-(i*30), 150-(i*30));

                        p.drawLine(columnGap,baseY/2+labelY+labelV+i,(int)(columnAlt+30*game.scaleX),baseY/2+labelY+labelV+i);
                    }
                    }
                    labelY+=8*game.scaleY;
                    p.drawImage(mpIcon, columnGap, baseY/2+labelY,36);
                    p.drawImage(healthIcon,columnGap+mpIcon.getWidth(), baseY/2+labelY,36);
                    game.drawString(p,String.valueOf(game.levelKills), columnMid, baseY/2+labelY+h1, 36);

                    labelY+=18*game.scaleY;
                    if(game.platform2.adShown) for (int i = 0; i < state; i++) {

                        p.setColorRgb(0xDC,150-(i*30), 150-(i*30));
                        p.drawLine(columnGap,baseY/2+labelY+labelV+i,(int)(columnAlt+30*game.scaleX),baseY/2+labelY+labelV+i);
                    }

                }

                  p.drawImage(game.backButtonImage,game.screenWidth2+marginRight,baseY+marginRight,40);
                  p.drawImage(game.menuTitleImage,game.buttons[1].x- marginRight, game.buttons[1].y, 20);
                  p.drawImage(game.facebookImage, game.buttons[2].x- marginRight, game.buttons[2].y, 20);

                }

                if(hidden){

                         game.fillPanel(p, game.screenWidth2 / 2 - game.scaledWidth(120), game.screenHeight2 - game.scaledHeight(32), game.scaledWidth(240), game.scaledHeight(24), 0, 180);

                       game.beginPulse(p, game.screenWidth2 / 2, (int)(game.screenHeight2 - 8*game.scaleY));
                        game.drawString(p," NEW WAND UNLOCKED",  game.screenWidth2 / 2, (int)(game.screenHeight2 - 8*game.scaleY), 33);
                        GameContext.endPulse(p);

                    }

               if (game.scorePostPrimary || game.scorePostSecondary) {

                   game.selectFont(game.fontRegular);
                   int h=game.scaledHeight(50);
                   int panelY = game.buttons[3].y - h;
                   int yOffset = spawnRate();
                   // Amounts below 10 are labelled as Energin and anything higher as coins. The
                   // panel colour changes to match.
                   int panelColor = yOffset < 10 ? 0xFF : 0xFFFF00;
                   game.fillPanel(p, game.buttons[3].x+ (marginRight * 2)-game.scaledWidth(2), panelY, game.screenWidth2 - game.buttons[3].x-game.scaledWidth(1),game.buttons[3].height+h,panelColor,60);

                    if (game.scorePostPrimary) {
                        p.drawImage(game.menuButtonImage2, game.buttons[3].x+ (marginRight * 2), game.buttons[3].y + game.buttons[3].height / 2, 6);
                    }

                    panelY += game.scaledHeight(3);

                    game.drawString(p, "Post Your Score",game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY, 17);
                    if(yOffset<10){
                       p.drawImage(energinIcon,game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()/2, 17);
                       game.drawString(p, "Get " + (yOffset) + " Energin ", game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()+energinIcon.getHeight(), 33);

                    }else{
                    p.drawImage(coinIcon,game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()/2, 17);
                   game.drawString(p, "Get " + yOffset + " Coins ",  game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()+energinIcon.getHeight(), 33);
                    }

                    if (game.scorePostSecondary) {
                        p.drawImage(game.menuButtonImage, game.buttons[4].x+ (marginRight * 2)-game.scaledWidth(1), game.buttons[4].y + game.buttons[4].height / 2, 6);
                    }
                }

            }
        else if(tutorialStep>0) {

                if(game.gameState == 100){

                    p.setColor(0);
                    GameContext.fillTranslucentRect(p,0,0,game.screenWidth2,game.screenHeight2,100);

                    int top=(int) (115*game.scaleY);
                     game.selectFont(game.fontRegular);

                    if(tutorialStep>1){

                    // Later steps build on earlier ones: the HP label shows for steps 2 to 7, the
                    // MP labels from step 3, and the refill label from step 8.
                    if(tutorialStep<8)        game.drawString(p,"Health Points (HP)", helpX, helpY, 20);

                    if(tutorialStep>7){
                          game.drawString(p,"MP Refill",(int)(15*game.scaleX), mpLabelY-(game.lineHeight()*2), 20);
                          game.drawString(p,"Button", (int)(20*game.scaleX), mpLabelY-(game.lineHeight()*1), 20);
                      }
                    if(tutorialStep>2){
                          game.drawString(p,"Magic Points (MP)", mpLabelX, mpLabelY, 20);
                          // The magic button label appears only for steps 4 to 6.
                          if(tutorialStep>3 && tutorialStep<7) game.drawString(p,"Magic Button", backBadge.x+backBadge.width/2,  game.screenHeight2, 33);

                           game.drawString(p, "Enemies ", (int)(130*game.scaleX), nameLabelY*5, 20);
                           game.drawString(p, "Energin ", energinLabelX, nameLabelY*5, 24);
                           game.drawString(p, "Coins", coinsLabelX, nameLabelY*5, 24);

                }
                    }

                    if(tutorialStep==1) game.drawString(p,"You",(int)(15*game.scaleX), player.frontFrame.y, 36);

                    game.selectFont(game.fontSmall);
                    int boxX=game.scaledWidth(8);
                    int boxY=game.scaledHeight(50);
                    p.setColor( 0 );
                    fillShadedBox(p, (int)(boxX),(int)(boxY), (int)(game.screenWidth2-(boxX*2)), (int) (game.screenHeight2-(boxY*2.5)),100);

                    if(tutorialStep==1){
                          game.drawString(p,"On a distant planet, cats and dogs have evolved",(int)(game.screenWidth2/2), (int) (top-game.lineHeight()*3), 17);
                          game.drawString(p,"first. The Howling Wizards and the evil  ",(int)(game.screenWidth2/2), (int) (top-game.lineHeight()*2), 17);
                          game.drawString(p,"Ferocious Felines are at war. It's up to ",(int)(game.screenWidth2/2), (int) (top-game.lineHeight()), 17);
                          game.drawString(p,"you to defend the Howling Castle!", (int)(game.screenWidth2/2),top, 17);
                    }else if(tutorialStep==2){
                         game.selectFont(game.fontSmall);
                         game.drawString(p,"An enemy is coming!!!",(int)(game.screenWidth2/2), (int) (top-game.lineHeight()*2), 17);
                         game.drawString(p,"PRESS your finger ", (int)(game.screenWidth2/2),top, 17);
                         game.drawString(p,"where you want to attack.",(int)(game.screenWidth2/2), (top+game.lineHeight()), 17);
                      }else if(tutorialStep==4 ||tutorialStep==5 ){
                              // magicTutorialActive is set here during drawing for steps 4 and 5,
                              // and cleared again at step 8.
                              magicTutorialActive=true;
                            game.selectFont(game.fontSmall);
                            if(tutorialStep==4)
                            game.drawString(p,"Well Done! Let's use some Magic.",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*3), 17);
                            else
                            game.drawString(p,"Let's try Magic!",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*3), 17);

                            game.drawString(p,"To use Magic on the enemy: ",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()), 17);
                          game.drawString(p,"PRESS the Magic button", (int)(game.screenWidth2/2),top, 17);
                          game.drawString(p,"then DRAG your finger and release.", (int)(game.screenWidth2/2),(top+game.lineHeight()), 17);
                          game.drawString(p,"NOTE: Enemy's FEET must be in the GREEN box.", (int)(game.screenWidth2/2),(top+game.lineHeight()*3), 17);

                          // Only touch states 1 and 2 count as an active touch. Only then is the
                          // magic target box drawn.
                          boolean touchActive = game.touchState > 0 && game.touchState <= 2;

                          if(touchActive){
                           // red while the box top is below the allowed line, green otherwise
                           if( (background.y - boxHeight / 2 ) > bannerWidth) {
                              p.setColor(16711680);
                              } else {
                                p.setColor(9498256);
                              }
                            GameContext.fillTranslucentRect(p,background.x - boxWidth / 2+1, background.y - boxHeight / 2+1, boxWidth-2, boxHeight-2,100);

                              p.drawRoundRect(background.x - boxWidth / 2, background.y - boxHeight / 2, boxWidth, boxHeight, 10, 10);
                        }
                        background.draw(p);
                    }else if(tutorialStep==7){
                      // The "Excellent" text appears once bossParts[1] is gone. Until then the
                      // two-enemy goal is shown.
                      if(bossParts[1]==null)   game.drawString(p,"Excellent! ",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*3), 17);
                      else   game.drawString(p,"Goal: 2 Enemies with 1 Magic Shot",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*3), 17);
                      game.drawString(p,"Magic can attack multiple enemies.",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()), 17);
                      game.drawString(p,"Now let's send 2 of those evil felines ", (int)(game.screenWidth2/2)-10,top, 17);
                      game.drawString(p,"flying with a single Magic attack.", (int)(game.screenWidth2/2)-10,(top+game.lineHeight()), 17);
                      game.drawString(p,"Hint: Position the Magic attack box ", (int)(game.screenWidth2/2),(top+game.lineHeight()*3), 17);
                      game.drawString(p,"slightly ahead of enemies for timing.", (int)(game.screenWidth2/2),(top+game.lineHeight()*4), 17);

                    }else if(tutorialStep==8){
                      magicTutorialActive=false;
                      game.drawString(p,"Excellent!",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*3), 17);
                      game.drawString(p,"The blue Magic Points bar below decreases by ",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()), 17);
                     game.drawString(p," using Magic but it will recharge over time.", (int)(game.screenWidth2/2)-game.scaledWidth(10),top, 17);
                     game.drawString(p,"You can also refill it by touching the ", (int)(game.screenWidth2/2),(top+game.lineHeight()*2), 17);
                     game.drawString(p,"MP Refill Button next to it.", (int)(game.screenWidth2/2),(top+game.lineHeight()*3), 17);
                    }else if(tutorialStep==9){

                      p.drawImage(energinIcon,energinLabelX, energinLabelY, 24);
                      game.drawString(p, game.platform2.energinText, knobY, nameLabelY, 20);
                      background.draw(p);
                      game.drawString(p,"Here is 10 free Energin",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*2), 17);
                      game.drawString(p,"Magic Points Refill costs 10 Energin", (int)(game.screenWidth2/2),top, 17);
                      p.drawImage(energinIcon, (int)(game.screenWidth2/2+game.textWidth("Here is 10 free Energin")/2-game.scaledWidth(5)),  (int)(top-game.lineHeight()*2.5), 20);
                      p.drawImage(energinIcon, (int)(game.screenWidth2/2+game.textWidth("Magic Points Refill costs 10 Energin")/2)-game.scaledWidth(5),top-game.lineHeight()/2, 20);
                      game.drawString(p,"Touch the checkbox then touch the MP Refill Button.", (int)(game.screenWidth2/2),(top+game.lineHeight()*4), 17);
                    }else if(tutorialStep==11){
                      game.drawString(p,"The MP Bar is full. Well Done!",(int)(game.screenWidth2/2),(int) (top-game.lineHeight()*3), 17);
                      game.drawString(p,"Tutorial Completed! ", (int)(game.screenWidth2/2),(top-game.lineHeight()*2), 17);
                      game.drawString(p,"HINT: Your MP bar is full at the start", (int)(game.screenWidth2/2),top, 17);
                      game.drawString(p,"of each wave.", (int)(game.screenWidth2/2),(top+game.lineHeight()), 17);
                      game.drawString(p,"So use Magic when things get tricky. ", (int)(game.screenWidth2/2),(top+game.lineHeight()*2), 17);

                      int Y=(int) (game.screenWidth2/2-game.textWidth("Energin is also used to purchase")/2-energinIcon.getWidth()+game.scaledWidth(5));
                      p.drawImage(energinIcon, Y, top+(game.lineHeight()*3)+game.scaledHeight(5), 20);
                      game.drawString(p,"Energin is also used to purchase", (int)(game.screenWidth2/2)+game.scaledWidth(10),(top+game.lineHeight()*4), 17);
                      game.drawString(p,"HINT:",Y,(top+game.lineHeight()*4), 24);
                      game.drawString(p,"Magic and Weapon Upgrades at the Shop.", (int)(game.screenWidth2/2),(top+game.lineHeight()*5), 17);

                    }

                    game.beginPulse(p,game.buttons[0].x, game.buttons[0].y);
                    p.drawImage(game.backButtonImage,game.buttons[0].x, game.buttons[0].y, 20);
                    GameContext.endPulse(p);

                }

            } else {

        p.setColor(0);

        GameContext.fillTranslucentRect(p,0,0,game.screenWidth2,game.screenHeight2,150);

        p.drawRoundRect(menuBoxX, 8, menuBoxWidth, menuBoxHeight, menuArcWidth, menuArcHeight);

        p.getCanvas().drawRoundRect(roundRect, game.scaledWidth(15), game.scaledWidth(15), roundPaint);

        p.drawImage(headerBox,game.screenWidth2/2,game.scaledHeight(10), 17);
        p.drawImage(footerBox,  game.buttons[0].x+game.buttons[0].width/2,game.buttons[0].y+game.buttons[0].height/2, 3);
        p.drawImage(iconNext, game.buttons[1].x+game.buttons[1].width/2, game.buttons[1].y+game.buttons[1].height/2, 3);
        p.drawImage(iconStop, game.buttons[2].x+game.buttons[2].width/2, game.buttons[2].y+game.buttons[2].height/2, 3);

        // A setting of 1 shows the "on" image; any other value shows the "off" image.
        if(game.musicSetting==1){
            p.drawImage(game.screenIdShopImage, game.buttons[3].x+game.buttons[3].width/2, game.buttons[3].y+game.buttons[3].height/2, 3);
        }else p.drawImage(game.musicOffImage, game.buttons[3].x+game.buttons[3].width/2, game.buttons[3].y+game.buttons[3].height/2, 3);

        if(game.soundSetting==1)p.drawImage(game.soundOnImage, game.buttons[4].x+game.buttons[4].width/2, game.buttons[4].y+game.buttons[4].height/2, 3);
        else p.drawImage(game.soundOffImage, game.buttons[4].x+game.buttons[4].width/2, game.buttons[4].y+game.buttons[4].height/2, 3);

       if(game.showExtraButtons)p.drawImage(footerBox, game.buttons[5].x+game.buttons[5].width/2, game.buttons[5].y+game.buttons[5].height/2, 3);
       if(game.showExtraButtons)p.drawImage(iconNext, game.buttons[6].x+game.buttons[6].width/2, game.buttons[6].y+game.buttons[6].height/2, 3);

        }

        }
        }


    /**
     * Each effect array is drawn from the last index to the first, so lower indices are painted on
     * top. Null slots are skipped.
     */
    final void drawEffects(Painter p) {

        if (fallingItems != null) {
            for (int i = fallingItems.length - 1; i >= 0; i--) if (fallingItems[i] != null) fallingItems[i].frame.draw(p);
        }

        if (activeEffects != null) {
            for (int i = activeEffects.length - 1; i >= 0; i--) if (activeEffects[i] != null) activeEffects[i].frame.draw(p);
        }

        if (bottomEffects != null) {
            for (int i = bottomEffects.length - 1; i >= 0; i--) if (bottomEffects[i] != null) bottomEffects[i].frame.draw(p);
        }

    }

    final void scheduleNotifications() {

        // The saved state is loaded first so that bonusStartTime and the coin totals read below
        // are current.
        game.loadGame(3);

        long lastPlayed=game.bonusStartTime;

        long now =          (Calendar.getInstance().getTime()).getTime();

         long duration=now-lastPlayed;

         // number of 12-hour periods since the last bonus
         int rewardHours=(int)(duration/(1000*60*60*12));

         // A lastPlayed of zero means no bonus time has been recorded yet, so nothing is tracked.
         // The duration is then measured from the epoch and rewardHours is large, so the reward
         // block below still runs.
         if(lastPlayed!=0)  game.platform2.trackEventWithValue("Last Played",rewardHours+"");

         // All the steps inside this block (reward, alert, save, timestamp reset and alarm
         // scheduling) run only after at least one full 12-hour period has passed.
         if(rewardHours>0){

             computeRewardCoins();

         game.platform2.showFreeCoinsAlert();
         // Free coins are added to the coin count only after computeRewardCoins has set freeCoins
         // for the current stage.
         game.platform2.setCoinCount((game.platform2.coins + game.platform2.freeCoins));

         // The save happens before bonusStartTime is reset, so the value written by this call is
         // the earlier timestamp, not now.
         game.saveGame(3);
         game.bonusStartTime = System.currentTimeMillis();
         // The 12-hour alarm matches the reward period above, so it fires when the next reward
         // becomes available.
         game.platform2.scheduleAlarm((1000*60*60*12), "notify",true);

        // These alarms are 1, 2, 4, 7 and 14 days out, all measured from this moment. The largest,
        // 14 days, is 1,209,600,000 ms, which is still inside int range.
        game.platform2.scheduleAlarm((1000*60*60*24), "notify24hour",false);
        game.platform2.scheduleAlarm((1000*60*60*24*2), "notifyday2",false);
        game.platform2.scheduleAlarm((1000*60*60*24*4), "notifyday4",false);
        game.platform2.scheduleAlarm((1000*60*60*24*7), "notifyday7",false);
        game.platform2.scheduleAlarm((1000*60*60*24*14), "notifyday14",false);

         }
    }

    /**
     * Sets the free coin reward for the current stage (at least 100) and returns it.
     */
    public final int computeRewardCoins() {
        // Integer division truncates before the multiply by 100, so the reward steps in whole
        // hundreds. Stage 7 gives 7*200=1400, 1400/700=2, so 200 coins. Stage 3 gives 600/700=0,
        // which the floor below lifts to 100.
        game.platform2.freeCoins = ((stage * 200 / 700) * 100);
        // Floor of 100 coins, so stages below 4 (and zero or negative stages) still pay a reward.
        if (game.platform2.freeCoins < 100) game.platform2.freeCoins = 100;
        return game.platform2.freeCoins;
    }

}
