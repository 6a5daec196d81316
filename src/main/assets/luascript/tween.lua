-- Easing functions of t in [0, 1].
local tween = {}

function tween.linear(t)
    return t
end

function tween.inQuad(t)
    return t * t
end

function tween.outQuad(t)
    return t * (2 - t)
end

function tween.inOutQuad(t)
    if t < 0.5 then
        return 2 * t * t
    end
    return -1 + (4 - 2 * t) * t
end

return tween
