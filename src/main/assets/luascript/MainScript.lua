-- The calls the Java side makes: create, the renderer's surface and frame calls, the scene list
-- and swipes, transitions and beat data. Scene programs are the scripts Scenes/index0..10 that
-- were copied to the app's script folder.
Host = nil

function create(host)
    Host = host
end

ProgramManager.load()

function onSurfaceCreated(renderer)
    ProgramManager.surfaceCreated(renderer)
end

function getTextureNames()
    return TextureManager.names()
end

function PreDrawInitScenes()
    for _, scene in pairs(JavaScenes) do
        scene:PreDrawInitScenes()
    end
end

function onSurfaceChanged(width, height)
    ProgramManager.surfaceChanged(width, height)
end

function onDrawFrame()
    ProgramManager.drawFrame()
end

function getNextScene()
    ProgramManager.move(1)
end

function getPrevScene()
    ProgramManager.move(-1)
end

function setSceneIndex(position)
    ProgramManager.select(position)
end

function setActiveScenes(...)
    ProgramManager.setActive({...})
end

function resetSceneManager()
    ProgramManager.setActive({})
end

function StopTransition()
    ProgramManager.transitionEnded()
end

function SendBeatData(message)
    if Host ~= nil then
        Host:sendSocketMessage(message)
    end
end
