import javax.microedition.lcdui.Graphics;

/**
 * A skill of the hero, the pet or an enemy: its numbers come from the skill_N.* keys of
 * /tactic.txt, its effect animation from /skill_N.ani.
 */
public class Skill {
    public int skillId, manaCost, manaDrain, power, timeCost;
    public String displayName;
    public Animation animation;

    public Skill(int id) {
        skillId = id;
        // Every key is read at construction, so /tactic.txt must already be loaded into helpText.
        manaCost = MainCanvas.helpText.lookupInt("skill_" + id + ".m_Cost");
        manaDrain = MainCanvas.helpText.lookupInt("skill_" + id + ".m_Drain");
        power = MainCanvas.helpText.lookupInt("skill_" + id + ".power");
        timeCost = MainCanvas.helpText.lookupInt("skill_" + id + ".t_Cost");
        displayName = MainCanvas.helpText.lookup("skill_" + id + ".name");
    }

    public void loadAnimation() {
        // Loaded apart from the numbers; until then updateAnimation and draw do nothing, but
        // playAnimation needs it.
        animation = new Animation("/skill_" + skillId + ".ani");
    }

    /** Plays the effect once at the target. */
    public void playAnimation(int x, int y) {
        animation.play(0, x, y);
    }

    public void updateAnimation() {
        if (animation != null) animation.update();
    }

    public void draw(Graphics g) {
        if (animation != null) animation.draw(g, null);
    }
}
