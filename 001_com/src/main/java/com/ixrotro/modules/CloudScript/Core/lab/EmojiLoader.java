package com.ixrotro.modules.CloudScript.Core.lab;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import unnamed.bsu;
import unnamed.cvj;
import unnamed.cwc;
import unnamed.oa;

public class EmojiLoader
{
    public EmojiLoader()
    {
        //Name is the name of the emoticon.
        //loadEmoticonImage is your loader for the emoticon image.
        Emoji emoticon = InternalMethods.registerEmoticon("pepe", this);

        emoticon.setTooltip(cwc.a("eiramoticons:group.default", new Object[0]));

        emoticon.setLoadData(1);
    }

    //Registers an emoticon under the given code with the given load data.
    private void registerSmiley(String code, int domain)
    {
        Emoji emoticon = InternalMethods.registerEmoticon(code, this);
        emoticon.setLoadData(domain);
        emoticon.setTooltip(cwc.a("eiramoticons:group.twitch.smiley",
                new Object[0]));
    }

    public void loadEmoticonImage(Emoji emoticon)
    {
        // Only resource load data names a texture; integer load data takes the image below.
        if (emoticon.getLoadData() instanceof oa)
        {
            cvj iTexture = bsu.z().O().a((oa) emoticon.getLoadData());
            InternalMethods.loadImage(emoticon, iTexture.b());
        }
        try{
            BufferedImage bi = ImageIO.read(new URL("https://cdn.discordapp.com/emojis/693131279012462594.png"));
            if(bi != null)
            {
                emoticon.setImage(bi);
                if(bi.getWidth() <= 28 || bi.getHeight() <= 28)
                {
                    emoticon.setScale(0.5F, 0.5F);
                }
            }
        }
        catch(IOException e) {
            System.out.println("Unable to retrieve Image!!!");}
    }
}
