package com.ixrotro.modules.CloudScript.ScriptActions;

import com.ixrotro.modules.CloudScript.Core.CloudScriptCore;
import com.ixrotro.modules.CloudScript.Info.ModuleInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import net.solvato.macros.compatibility.AbstractionLayer;
import net.solvato.macros.core.params.MacroParam;
import net.solvato.macros.gui.screens.GuiMacroParam;
import net.solvato.macros.scripting.PromptTarget;
import net.solvato.macros.scripting.ScriptAction;
import net.solvato.macros.scripting.ScriptCore;
import net.solvato.macros.scripting.VariableProviderPlayer;
import net.solvato.macros.scripting.api.APIVersion;
import net.solvato.macros.scripting.api.IMacro;
import net.solvato.macros.scripting.api.IMacroAction;
import net.solvato.macros.scripting.api.IReturnValue;
import net.solvato.macros.scripting.api.IScriptActionProvider;
import net.minecraft.client.Minecraft;

@APIVersion(ModuleInfo.API_VERSION)
public class ScriptActionFBIChat extends ScriptAction {

	static List<String> lastMessages = new LinkedList<>();
	static int pointer = 0;
	static String writing = "";

	boolean released = true;

	public ScriptActionFBIChat()
	{


		super("chat");
	}

	@Override
	public boolean isThreadSafe() { return false; }

	@SuppressWarnings("deprecation")
	@Override
	public boolean canExecuteNow(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params)
	{
		boolean keyup = Boolean.parseBoolean(ScriptCore.parseVars(provider, macro, "%KEY_UP%", false));
		boolean keydown = Boolean.parseBoolean(ScriptCore.parseVars(provider, macro, "%KEY_DOWN%", false));

		PromptTarget state;

		if (instance.getState() == null)
		{
			pointer = lastMessages.size();
			state = new PromptTarget(macro, "$$?", "CloudScript Chat", "");
			if (!state.getCompleted())
			{
				instance.setState(state);

				if (VariableProviderPlayer.getNameOfCurrentGuiScreen().contains("GUI")){
					return true;
				}


				try {
					AbstractionLayer al = new AbstractionLayer();
					for (Method method : al.getClass().getMethods()){
						if (method.getName().equals("displayGuiScreen")){
							method.invoke(al,new GuiMacroParam(state));
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (Minecraft.getInstance().currentScreen instanceof GuiMacroParam && !writing.equals("")){
						GuiMacroParam scr = (GuiMacroParam)Minecraft.getInstance().currentScreen;
						// the prompt's text field is only reachable through the private "param" field
						Field param = GuiMacroParam.class.getDeclaredField("param");
						param.setAccessible(true);
						MacroParam mp = (MacroParam)param.get(scr);

						mp.setParameterValue(writing);
						System.out.println("setting last prompt value");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}


				return false;
			}
		}
		else
		{
			state = (PromptTarget)instance.getState();
		}
		try {
			if (Minecraft.getInstance().currentScreen instanceof GuiMacroParam){
				GuiMacroParam scr = (GuiMacroParam)Minecraft.getInstance().currentScreen;
				Field param = GuiMacroParam.class.getDeclaredField("param");
				param.setAccessible(true);
				MacroParam mp = (MacroParam)param.get(scr);
				if (pointer == lastMessages.size()){
					writing = mp.getParameterValue();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (keyup && released) {
			try {
				if (Minecraft.getInstance().currentScreen instanceof GuiMacroParam){
					if (pointer>0){
						pointer--;
					}
					System.out.println(lastMessages.size()+" /\\ "+pointer);
					GuiMacroParam scr = (GuiMacroParam)Minecraft.getInstance().currentScreen;
					Field param = GuiMacroParam.class.getDeclaredField("param");
					param.setAccessible(true);
					MacroParam mp = (MacroParam)param.get(scr);
					if (pointer == lastMessages.size()){
						state.setTargetString(writing);
						mp.setParameterValue(writing);
						writing = mp.getParameterValue();
					}else {
						state.setTargetString(lastMessages.get(pointer));
						mp.setParameterValue(lastMessages.get(pointer));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			released = false;
		} else if (keydown && released) {
			try {
				if (Minecraft.getInstance().currentScreen instanceof GuiMacroParam && lastMessages.size()>pointer){
					pointer++;
					GuiMacroParam scr = (GuiMacroParam)Minecraft.getInstance().currentScreen;
					Field param = GuiMacroParam.class.getDeclaredField("param");
					param.setAccessible(true);
					MacroParam mp = (MacroParam)param.get(scr);
					System.out.println(lastMessages.size()+" \\/ "+pointer);
					mp.setParameterValue(pointer == lastMessages.size() ? writing : lastMessages.get(pointer));
					state.setTargetString(pointer == lastMessages.size() ? writing : lastMessages.get(pointer));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			released = false;
		}
		if (!keyup && !keydown)
			released = true;

		if (state != null && state.getCompleted())
		{
			if (state.getSuccess())
			{
				String text = state.getTargetString();
				if (text.length()>0){
					CloudScriptCore.getInstance().sendChatMessage(text);
					lastMessages.add(text);
					if (lastMessages.size()>100){
						lastMessages.remove(0);
					}
					writing = "";
				}


				return true;
			}
			return true;
		}

		return false;
	}

	@Override
	public IReturnValue execute(IScriptActionProvider provider, IMacro macro, IMacroAction instance, String rawParams, String[] params)
	{

		return null;
	}

	@Override
	public void onInit()
	{
		this.registerAction(this);
	}

}
