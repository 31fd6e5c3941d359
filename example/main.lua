-- An example image source: each call of fetchData gives the next 20 numbered picture URLs.
local count = 0

function fetchData()
    local urls = {}
    for i = 1, 20 do
        count = count + 1
        urls[i] = "http://localhost:8080/pictures/" .. count .. ".jpg"
    end
    return urls
end
