/*
 * Runnable that starts the splash start-up. run() launches ServerUpdateTask when the splash
 * reports a network, and shows the no-network message otherwise. filterServers, called by that
 * task, turns the downloaded server rows into candidate addresses. It skips servers recorded as
 * problems in the "satelliteprob" preference and rewrites that preference as it goes.
 */
package com.meltaria.voip.splash;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.meltaria.voip.R;
import com.meltaria.voip.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

final class SplashStarter implements Runnable
{
    final Splash splash;

    SplashStarter(Splash splash1)
    {
        super();
        splash = splash1;
    }

    // "satelliteprob" holds problem servers as "address=savedSeconds=tries" entries joined by "&"
    final String[] filterServers(String[][] servers, int validServer)
    {
        // Rows are read by index: [1] active, [2] delete, [3] address. validServer must equal the
        // number of rows with active "1" and delete "0", because the first two branches size the
        // result array with it.
        String filteredServers[];
        String newProbList = "";
        SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(splash.context);
        String probServer = pr.getString("satelliteprob", "");

        if(probServer.equals(""))
        {
            AppLog.debug("Splash", "no invalid server");
            filteredServers = new String[validServer];
            int filteredCounter = 0;
            for(String[] serv:servers)
            {
                if(serv[1].equals("1") && serv[2].equals("0"))
                {
                    filteredServers[filteredCounter] = serv[3];
                    filteredCounter++;
                }
            }
            return filteredServers;
        }

        List<String> realOlde = new ArrayList<>();
        SharedPreferences.Editor editor = pr.edit();
        String[] oldeSat = probServer.split("&");

        // If the problem list has at least as many entries as there are rows, it is cleared and
        // every usable server is returned. For example, 3 rows and 3 entries reset the list.
        if(oldeSat.length >= servers.length)
        {
            AppLog.debug("Splash", "no more valid server, clear list");
            editor.putString("satelliteprob", "");
            editor.commit();
            filteredServers = new String[validServer];
            int filteredCounter = 0;
            for(String[] serv:servers)
            {
                if(serv[1].equals("1") && serv[2].equals("0"))
                {
                    filteredServers[filteredCounter] = serv[3];
                    filteredCounter++;
                }
            }
            return filteredServers;
        }

        try
        {
            for(String[] serv:servers)
            {
                if(!serv[1].equals("1") || !serv[2].equals("0"))
                    continue;

                boolean stillNotValid = false;
                for(int j = 0; j < oldeSat.length; j++)
                {
                    // An entry belongs to a server when it starts with that server's address. Only
                    // the first such entry is handled, because of the break below.
                    if(!oldeSat[j].startsWith(serv[3]))
                    {
                        continue;
                    }
                    // Entries are split as address=seconds=tries. A malformed entry throws, and
                    // the outer catch returns null.
                    String satSplit[] = oldeSat[j].split("=");
                    long timeSaved = Long.valueOf(satSplit[1]);
                    long timeNow = (System.currentTimeMillis() / 1000l);
                    int tries = Integer.parseInt(satSplit[2]);
                    // Entries older than a day are dropped. Within a day, a server is skipped only
                    // when tries is above 1. For example, saved at 1000 s and checked at 50000 s
                    // is 49000 s old; with tries of 2 the server is skipped, and with 1 it is
                    // kept.
                    if((timeNow - timeSaved) > Splash.ONE_DAY_SECONDS)
                    {
                        oldeSat[j] = "";
                        AppLog.debug("Splash", "removed from sat prob");
                    }
                    else if(tries > 1)
                    {
                        stillNotValid = true;
                        AppLog.debug("Splash", "sat not valid");
                    }
                    // Only entries matched to a usable server are written back, so entries for
                    // servers missing from the rows disappear from the preference.
                    if(!oldeSat[j].equals(""))
                    {
                        if(newProbList.equals(""))
                            newProbList = oldeSat[j];
                        else
                            newProbList = newProbList + "&" + oldeSat[j];
                    }
                    break;
                }
                if(stillNotValid)
                    continue;
                realOlde.add(serv[3]);
            }
            // The rebuilt list is saved even when empty, which sends the next run down the
            // no-problem branch.
            editor.putString("satelliteprob", newProbList);
            editor.commit();
            filteredServers = new String[realOlde.size()];
        }
        catch(Exception e)
        {
            return null;
        }

        try
        {
            for(int i = 0; i < realOlde.size(); i++)
            {
                filteredServers[i] = (String) realOlde.get(i);
                AppLog.debug("Splash", "remaining serv :" + i);
            }

            return filteredServers;
        }
        catch(Exception e)
        {
        }

        return filteredServers;
    }

    @Override
    public final void run() {
        // hasNetwork decides between the server update and the no-network message.
        if (splash.hasNetwork)
        {
            ServerUpdateTask task = new ServerUpdateTask(this);
            task.execute(new String[] {});
        }
        else
        {
            splash.statusText.setTextColor(Color.RED);
            splash.statusText.setText(R.string.nonet);
        }
    }
}
