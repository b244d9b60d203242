/*
 * Shows a two-column grid of language buttons and applies the language chosen with the select key.
 * The constructor builds the buttons from bundle labels, lays them out in seven rows of two, and
 * registers this dialog as its own key listener. It also builds a tab sequence in the same row
 * order, so the up and down keys step through the grid left to right and then row by row. On
 * select, trKeyPressed maps the focused button to a LanguageType, saves it in the embedded
 * settings, switches the running language bundle and closes the dialog.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwFormDialog;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.Dimension;
import java.awt.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *   language selection dialog
 *   
 */
public class LanguageSettingDlg extends SwFormDialog implements TRKeyListener {

    private static final long serialVersionUID = 8746157832354455727L;

    /**
     * The logger is looked up by the package name rather than by the class, so its output is
     * grouped with the rest of the dialog package.
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.dlg"); //$NON-NLS-1$
    
    private SwButton btnEnglish;
    private SwButton btnItalian;
    private SwButton btnSpanish;
    private SwButton btnPortugues;
    private SwButton btnBrazilian;
    private SwButton btnSimplifiedChinese;
    private SwButton btnTraditionalChinese;
    private SwButton btnKorean;
    private SwButton btnJapanese;
    private SwButton btnArabicIslamic;
    private SwButton btnArabicGregorian;
    private SwButton btnFrench;
    private SwButton btnIndonesian;
    private SwButton btnAfricaans;

    private TabSequence tabSequence;

    public LanguageSettingDlg(Frame owner) {
        super(owner, Messages.getTitleString("LanguageSettingDlg.Change_the_Language_1")); //$NON-NLS-1$

        // Each label is fetched from the language bundle, so the button captions appear in
        // whatever language is active when the dialog is opened.
        String language = LanguageBundle.getInstance().getText("English"); //$NON-NLS-1$
        btnEnglish = makeButton(language);       
        language = LanguageBundle.getInstance().getText("Italian"); //$NON-NLS-1$
        btnItalian = makeButton(language);
        language = LanguageBundle.getInstance().getText("Espanol"); //$NON-NLS-1$
        btnSpanish = makeButton(language);
        language = LanguageBundle.getInstance().getText("Portugues"); //$NON-NLS-1$
        btnPortugues = makeButton(language);
        language = LanguageBundle.getInstance().getText("Brasilain"); //$NON-NLS-1$
        btnBrazilian = makeButton(language);       
        language = LanguageBundle.getInstance().getText("Chinese_Simplified"); //$NON-NLS-1$
        btnSimplifiedChinese = makeButton(language);
        language = LanguageBundle.getInstance().getText("Chinese_Traditional"); //$NON-NLS-1$
        btnTraditionalChinese = makeButton(language);
        language = LanguageBundle.getInstance().getText("Korean"); //$NON-NLS-1$
        btnKorean = makeButton(language);
        language = LanguageBundle.getInstance().getText("Japanese"); //$NON-NLS-1$
        btnJapanese = makeButton(language);       
        language = LanguageBundle.getInstance().getText("Arabic_Islamic"); //$NON-NLS-1$
        btnArabicIslamic = makeButton(language);
        language = LanguageBundle.getInstance().getText("Arabic_Gregorian"); //$NON-NLS-1$
        btnArabicGregorian = makeButton(language);
        language = LanguageBundle.getInstance().getText("French"); //$NON-NLS-1$
        btnFrench = makeButton(language);
        language = LanguageBundle.getInstance().getText("Indonesian"); //$NON-NLS-1$
        btnIndonesian = makeButton(language);
        language = LanguageBundle.getInstance().getText("Afrikaans"); //$NON-NLS-1$
        btnAfricaans = makeButton(language);

        // Each call adds one row of two buttons; setColumns(2) below has to match this pairing,
        // and finishedAddingComponents is called only after all rows are added.
        addComponentLine(btnEnglish, btnFrench);
        addComponentLine(btnItalian, btnSpanish);
        addComponentLine(btnPortugues, btnBrazilian);
        addComponentLine(btnSimplifiedChinese, btnTraditionalChinese);
        addComponentLine(btnKorean, btnJapanese);
        addComponentLine(btnArabicIslamic, btnArabicGregorian);
        addComponentLine(btnIndonesian, btnAfricaans);
        
        setColumns(2);
        finishedAddingComponents();
        
        addNavigateListener(this);

        // The order of these adds must follow the rows above (left button, then right button) so
        // that tabUp and tabDown move through the grid as it is drawn, for example English, then
        // French, then Italian.
        tabSequence = new TabSequence();
        tabSequence.add(btnEnglish);        
        tabSequence.add(btnFrench);
        tabSequence.add(btnItalian);
        tabSequence.add(btnSpanish);
        tabSequence.add(btnPortugues);
        tabSequence.add(btnBrazilian);
        tabSequence.add(btnSimplifiedChinese);
        tabSequence.add(btnTraditionalChinese);
        tabSequence.add(btnKorean);
        tabSequence.add(btnJapanese);
        tabSequence.add(btnArabicIslamic);
        tabSequence.add(btnArabicGregorian);
        tabSequence.add(btnIndonesian);
        tabSequence.add(btnAfricaans);

        // Runs after the tab sequence is built, so buttons disabled here are still present in the
        // grid and in the sequence.
        updateEnabling();
    }
    
    protected void setDefaultFocus() {
        btnEnglish.requestFocus();
    }

    /* (non-Javadoc)
     * @see com.talnetix.app.embeddedui.common.event.TRKeyListener
     * #trKeyPressed(com.talnetix.app.embeddedui.common.event.TRKeyEvent)
     */
    public void trKeyPressed(TRKeyEvent ne) {
        if (ne.isSelectKey()) {
            // ENGLISH is the fallback: if the select key arrives while none of the buttons has
            // focus, English is saved.
            LanguageType lt = LanguageType.ENGLISH;
            if (btnEnglish.hasFocus()) {
                lt = LanguageType.ENGLISH;
            }
            else if (btnItalian.hasFocus()) {
                lt = LanguageType.ITALIAN;
            }
            else if (btnSpanish.hasFocus()) {
                lt = LanguageType.SPANISH;
            }
            else if (btnPortugues.hasFocus()) {
                lt = LanguageType.PORTUGUES;
            }
            else if (btnBrazilian.hasFocus()) {
                lt = LanguageType.BRASILIAN;
            }
            else if (btnSimplifiedChinese.hasFocus()) {
                lt = LanguageType.SIMPLIFIED_CHINESE;
            }
            else if (btnTraditionalChinese.hasFocus()) {
                lt = LanguageType.TRADITIONAL_CHINESE;
            }
            else if (btnJapanese.hasFocus()) {
                lt = LanguageType.JAPANESE;
            }
            else if (btnKorean.hasFocus()) {
                lt = LanguageType.KOREAN;
            }
            else if (btnArabicIslamic.hasFocus()) {
                lt = LanguageType.ARABIC_ISLAMIC;
            }
            else if (btnArabicGregorian.hasFocus()) {
                lt = LanguageType.ARABIC_GREGORIAN;
            }
            else if (btnFrench.hasFocus()) {
                lt = LanguageType.FRENCH;
            }
            else if (btnIndonesian.hasFocus()) {
                lt = LanguageType.INDONESIAN;
            }
            else if (btnAfricaans.hasFocus()) {
                lt = LanguageType.AFRIKAANS;
            }
            // The chosen language is set on the stored settings object and audited under the fixed
            // user "admin" before the object is written back, so the audit record carries the new
            // value.
            GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
			gs.setLanguage(lt);
			GenVAuditUtility.logUpdateSettings(
				"admin", //$NON-NLS-1$
				gs.getClass().getSimpleName(),
				gs);
			EmbeddedDB.getInstance().setGeneralSettings(gs);
            
            logger.info(Messages.getString("LanguageSettingDlg.Changing_language_to__3") + " " + lt.toString()); //$NON-NLS-1$ //$NON-NLS-2$
            // The bundle is switched only after the setting is saved, using the enum's string form
            // as the bundle's language name; the dialog closes right after, so no labels are
            // rebuilt here.
            LanguageBundle.getInstance().setLanguage(lt.toString());
            dispose();
        }
        else if (ne.isUpKey()) {
            tabSequence.tabUp();
        }
        else if (ne.isDownKey()) {
            tabSequence.tabDown();
        }
        else if (ne.isMenuKey()) {
            // The menu key closes the dialog without changing the language or touching the stored
            // settings.
            dispose();
        }
    }
    
    /**
     * Update the enabling of the buttons
     */
    private void updateEnabling() {
        // Italian, Simplified Chinese, Japanese, French and Indonesian stay visible in the grid
        // but cannot be pressed.
        btnItalian.setEnabled(false);
        btnSimplifiedChinese.setEnabled(false);
        btnJapanese.setEnabled(false);
        btnFrench.setEnabled(false);
        btnIndonesian.setEnabled(false);
    }
    
    /**
     * 
     * @param name
     * @return button
     */
    protected SwButton makeButton(String name) {
        // Every text button gets a fixed 140 by 25 preferred size, so both columns line up
        // whatever the length of the translated label.
        SwButton button = new SwButton(name);

        button.setPreferredSize(new Dimension(140, 25));
        return button;
    }
    
    /**
     * 
     * @param iconName
     * @return button
     */
    protected SwButton makeIconButton(String iconName) {
        // Builds a button with no text, only the named icon, at a narrower fixed size of 100 by
        // 25.
        SwButton button = new SwButton("", iconName);  //$NON-NLS-1$

        button.setPreferredSize(new Dimension(100, 25));
        return button;
    }
}
