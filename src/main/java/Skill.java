import javax.microedition.lcdui.Graphics;

public class Skill {
    public int skillId, manaCost, manaDrain, power, timeCost;
    public String displayName;
    public Animation animation;

    public Skill(int id) { skillId = id; }
    public void loadAnimation() {}
    public void playAnimation(int x, int y) {}
    public void updateAnimation() {}
    public void draw(Graphics g) {}
}
